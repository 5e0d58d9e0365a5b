import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/********************* Android Web ********************/
// How this works:
//
// AndroidPromoPrepare() downloads the promo html files as a zip from the server and unzips them to local storage.
// AndroidPromoShow() shows the unzipped content in a modal WebView.
// AndroidPromoHide() hides a WebView.
//
// Until all content is downloaded and unzipped the promo cannot be shown.

class AndroidPromo implements View.OnTouchListener, View.OnKeyListener {
    // Every promo consists of a main index_full.html file and a collection
    // of resource files, so we at first download it from the server & unpack to the local storage.
    private final String PromoMainFile = "index_full.html";
    /**
     * Local version used when none has been saved, so the first download needs a server version
     * above 1, unless the main file is missing, which makes the local version count as 0.
     */
    private final int DefaultVersion = 1;
    
	private final boolean UseExternalMemory = true;
	
    /**
     * When non-null, AndroidPromoNavigate applies it as the WebView's user-agent string before
     * loading.
     */
    private String m_UAString;
    private RelativeLayout m_Container;
    /**
     * Loading dialog created lazily by AndroidPromoSubscribe on the OS thread and dismissed by
     * AccessWebClient 200 ms after a page finishes.
     */
    private ProgressDialog mSpinner = null;
    /**
     * onPageFinished schedules the spinner dismissal only once this is non-null, that is after the
     * first subscribe.
     */
    private Handler mHandler = null;
    
    /**
     * Handles start at 1, so the -1 that marks no modal never collides with a real handle.
     */
    AndroidPromo() {
    	m_Handles = Collections.synchronizedMap(new HashMap<Integer, WebView>());
		m_LastHandle = 1;
		m_ModalHandle = -1;
    }

    /**
     * Replaces every ANDROID_LANGUAGE token with the device's default language code, e.g.
     * promo_ANDROID_LANGUAGE.zip becomes promo_en.zip on an English device; replaceAll reads the
     * token as a regex, which here has no special characters.
     */
    private final String CalculateUrl(String url){
        return url.replaceAll("ANDROID_LANGUAGE",Locale.getDefault().getLanguage());
    }
    
    /**
     * AccessWebClient intercepts navigation to this exact string and closes the WebView instead of
     * loading it.
     */
    private final String BackButtonCmd(){
    	return "cmd://close";
    }
    
    /**
     * The result ends with a slash so callers append file names directly, e.g. the main file at
     * <external>/Android/data/<package>/files/promo/index_full.html.
     */
    public String GetPromoDirectory(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + LoaderAPI.getActivity().getPackageName() + "/files/promo/";
    }

    // Prepare callback with a 'try-catch' over it, since the native function is not always available.
    public void TryPrepareCallback(int rs){
        // UnsatisfiedLinkError is swallowed, so when the native side is not loaded the result is
        // dropped.
        try{
            CallbackPrepare(rs);
        }catch(UnsatisfiedLinkError e){
        }
    }

    // Checks the server version and, if it is newer than the local one, downloads and unpacks the promo.
    // If external storage is mounted read-only, the callback is only made when promo data already exists there.
    public int AndroidPromoPrepare(final String download_url, String version_url) {
    	// Both URLs get the language substituted before the worker thread captures them.
    	final String VersionUrl = CalculateUrl(version_url);
    	final String ZipUrl = CalculateUrl(download_url);
    	
    	try {
    		// Storage checks run on the caller's thread; only a fully writable mount goes on to
    		// the download thread.
    		String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
                if (new File(GetPromoDirectory()+PromoMainFile).exists()) { // Read-only: just check if we got it already	    
                    TryPrepareCallback(1);    
                }        
                // Returns 0 either way; with no promo already stored, the caller gets no callback
                // at all here.
                return 0;
            }
            else if (!Environment.MEDIA_MOUNTED.equals(state)) {
                // Unmounted, removed or otherwise unavailable storage reports not-ready straight
                // away.
                TryPrepareCallback(0);
                return 0;
            }
    		
    	} catch (Exception e){
    		TryPrepareCallback(0);
    		return 0;
    	}
    	
    	// Network and file work run on a new thread so the caller returns at once; the outcome
    	// arrives only through CallbackPrepare, called on this worker thread.
    	new Thread(){
    		public void run() {

    	    	// The stored version lives under key Version and is written only after a whole zip
    	    	// has been extracted.
    	    	SharedPreferences promoPrefs = LoaderAPI.getActivity().getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = promoPrefs.edit();

        		try{
     				Trace("VersionUrl: "+VersionUrl);
     				Trace("ZipUrl: "+ZipUrl);
       				    
        			HttpClient client = new DefaultHttpClient();
    				// The version endpoint is queried with an empty POST, and its body must be a
    				// bare integer.
    				HttpPost post = new HttpPost(VersionUrl);
    				HttpResponse response = client.execute(post);

    				int CurrentVer = promoPrefs.getInt("Version", DefaultVersion );
    				
    				// If the main file is gone (ex. deleted from the SD card), treat it as a first run.
    				if (!new File(GetPromoDirectory()+PromoMainFile).exists()){
    					CurrentVer = 0;
    				}
    				Trace("Local version: "+CurrentVer);
    				Trace("Status code: "+response.getStatusLine().getStatusCode());
    				// Stays 0 for any non-200 status, so the download is skipped whenever the
    				// local version is 0 or more.
    				int serverVer=0;
    				if (response.getStatusLine().getStatusCode() == 200)
    				{
    					String responseString = EntityUtils.toString(response.getEntity());
    					
    					// A body that is not a plain integer, including one with a trailing
    					// newline, throws NumberFormatException, which lands in the catch below
    					// and skips the download.
    					serverVer = Integer.parseInt(responseString);
    					
    					Trace("Response recevied:"+serverVer);
    					Trace("Local version:"+CurrentVer);
    				}

    				// Example: stored 3 and server 4 downloads; stored 4 and server 4 does not; a
    				// missing main file makes the local version 0, so any server version of 1 or
    				// more downloads.
    				if (serverVer>CurrentVer){
    					//Download ZIP from server
    					URL url = new URL(ZipUrl);    					
    					URLConnection connection = url.openConnection();
    					InputStream stream = connection.getInputStream();
    					
    					Trace("Downloading ZIP: "+url);
                        String path = GetPromoDirectory();
                        // Canonical form with a trailing separator is the prefix each entry's
                        // resolved path must start with.
                        String basePath = new File(path).getCanonicalPath() + File.separator;
    					
    		         	final int  buffsize = 1024;
    		         	ZipEntry ze = null;
    		             
    		            ZipInputStream zp = new ZipInputStream(new BufferedInputStream(stream));
    		            try {
    		                 // Entries are streamed from the network one by one; existing files
    		                 // are overwritten and files absent from the new zip are left in
    		                 // place.
    		                 while ((ze = zp.getNextEntry()) != null) {
    		                     String fileName = ze.getName();
    		                     
    		                     // Skip entries that would be written outside the promo directory
    		                     if (!new File(path + fileName).getCanonicalPath().startsWith(basePath)) continue;
    		                     
    		                     // Directory part of the name up to and including the last slash;
    		                     // a name with no slash gives lastIndexOf -1, substring(0, 0) is
    		                     // empty, and the promo directory itself is used.
    		                     File pathTo = new File(path+fileName.substring(0, fileName.lastIndexOf("/")+1));
    		                     
    		                     if (!pathTo.exists()) pathTo.mkdirs();
    		                     
    		                     // A directory entry needs only the mkdirs above; it has no data
    		                     // to write.
    		                     if (ze.isDirectory()) continue;
    		                     
    		                     Trace("Unzip file: "+path + fileName);

    		                     FileOutputStream outputStream = new FileOutputStream(path + fileName);            
    		                     try {
    		                         byte[] buffer = new byte[buffsize];                        
    		                         int len;
    		     
    		                         // read returns -1 at the end of the current entry, not of the
    		                         // archive, so each file gets only its own bytes.
    		                         while ((len = zp.read(buffer)) != -1) {
    		                             outputStream.write(buffer, 0, len);
    		                         }
    		                     } finally {
    		                         outputStream.close();
    		                     }
    		                 }
    		                 
    		                 // Reached only if every entry was extracted without an exception, so
    		                 // a failed download keeps the old version and is tried again on the
    		                 // next prepare.
    		                 editor.putInt("Version", serverVer);
			        		 editor.commit();
			        		 
    		             }
    		             finally{
    		            	 // Closing the ZipInputStream also closes the buffered network stream
    		            	 // it wraps.
    		            	 zp.close();
    		             }
    		             
    					}    				
    	    		}catch (Exception e) {
    	    			// Any network, parse or I/O failure is logged and falls through to the
    	    			// check below, so a promo extracted earlier can still be reported ready.
    	    			e.printStackTrace();
    	    			Trace(LoaderAPI.getStackTrace());
                    }

    	    		// Whether or not an update was downloaded, the promo is ready only if its main file exists locally.
                    boolean exists = false;
                    try {
                        exists = new File(GetPromoDirectory() + PromoMainFile).exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace(LoaderAPI.getStackTrace());
                    } finally {
                        // Done in finally, so each prepare that reaches this thread reports
                        // exactly one of 1 or 0.
                        if (exists){
                            Trace("Promo ready to show!");
                            TryPrepareCallback(1);
                        }
                        else{
                            Trace("Promo not ready to show!");
                            TryPrepareCallback(0);
                        }
                    }
                    Trace("Promo request done!");
    		}
    	}.start();
   	    // Readiness is reported only through the callback, never through this return value.
   	    return 0;
    }
    
    public int AndroidPromoShow(){
    	// Opens the extracted main file as the modal page with the language code as a lang query
    	// parameter, returning AndroidPromoCreateModal's code: 0 shown, 1 no WebView, 2 a modal
    	// already open.
    	return AndroidPromoCreateModal("file://"+GetPromoDirectory()+PromoMainFile+"?lang="+ Locale.getDefault().getLanguage());
    }
    
    public int AndroidPromoSubscribe(String url){
        // Refused, as AndroidPromoCreateModal refuses it, before the spinner is shown.
        if (m_ModalHandle != -1) return 2;
        // mHandler is created on the OS thread so the delayed dismissal in onPageFinished runs on
        // that thread's looper.
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
        {
            public void run() {        	
        		if (mSpinner==null) {
        		    mSpinner = new ProgressDialog(LoaderAPI.getActivity());
        		    mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		    mSpinner.setMessage("Loading...");
        		}
        		mSpinner.show();
        		
        		if (mHandler==null) {
        		    mHandler = new Handler();
        		}
            }});
    	
    	// Unlike AndroidPromoShow, no lang parameter is appended; only the ANDROID_LANGUAGE token
    	// is substituted.
    	return AndroidPromoCreateModal(CalculateUrl(url));
    }
    
	public native void CallbackPrepare(int rs);
	public native void CallbackModal(int flags);
	
	/**
	 * The empty body makes each Trace in this class do nothing, though its string argument is
	 * still built.
	 */
	public static void Trace(String str){
    }

    /**
     * Destroyed handles stay as keys with a null value, so findWebView treats them like unknown
     * handles.
     */
    private Map<Integer, WebView>	m_Handles;
    /**
     * Next handle to give out; handles are never reused, so a destroyed one stays invalid.
     */
    private int						m_LastHandle;
	private int						m_ModalHandle;

    public int AndroidPromoCreate() {
		// The handle is returned before the WebView exists: the map entry is added only when the
		// posted runnable runs, and until then findWebView on it returns null.
		final int handle = m_LastHandle++;

        LoaderAPI.getActivity().LoaderThread().runOnOSThread
		(
			new Runnable() 
            {
                public void run() {

					WebView pWebView = new WebView(LoaderAPI.getActivity());
					
					WebView.enablePlatformNotifications();
					WebSettings ws = pWebView.getSettings();
					ws.setBuiltInZoomControls(false);
					ws.setSupportZoom(false);
					ws.setJavaScriptEnabled(true);
					pWebView.setHorizontalScrollBarEnabled(false);
					pWebView.setVerticalScrollBarEnabled(false);
					pWebView.setWebViewClient(new AccessWebClient());
	                pWebView.setOnTouchListener(AndroidPromo.this);
					pWebView.setFocusable(true);
					pWebView.setFocusableInTouchMode(true);
					
					pWebView.setWebChromeClient(new WebChromeClient() {
						@Override
					    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
					        // A JavaScript alert() becomes a native dialog with only an OK button;
					        // it cannot be cancelled, and the page stays blocked until OK calls
					        // confirm().
					        new AlertDialog.Builder(LoaderAPI.getActivity())
					        .setMessage(message)
					        .setPositiveButton(android.R.string.ok,
					            new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int which) {
					                    result.confirm();
					                }
					            })
					         .setCancelable(false)
					         .create()
					         .show();
	
					        // True tells the WebView the alert is handled here, so its default
					        // dialog is not shown.
					        return true;
					    }
					});

                    // Locks the map itself, the same lock findHandle holds while iterating the
                    // keys.
                    synchronized(m_Handles) {
                        m_Handles.put(handle, pWebView);
                    }
					
	    			Trace("CreateWebView done : " + handle);
                }
            }
        );

		Trace("WebView creation complete");
		return handle;
    }
    
    public int AndroidPromoCreateModal(String url) {
    	// Only one modal at a time: a second request returns 2 and leaves the open one as it is.
    	if (m_ModalHandle != -1) {
    		return 2;
    	} else {
    		m_ModalHandle = AndroidPromoCreate();
    		AndroidPromoNavigate(m_ModalHandle, url);
    		AndroidPromoShow(m_ModalHandle);
    		if (findWebView(m_ModalHandle) == null) {
    			return 1;
    		}
    		// Pushed only once the WebView is found, so Back reaches onKey while the modal is
    		// open; AndroidPromoDestroy pops it again.
    		LoaderAPI.pushKeyListener(this);
    		return 0;
    	}
    }

    public int AndroidPromoDestroy(int handle) {
        // Unknown or already destroyed handles return 1 without any callback.
        final WebView pWebView = findWebView(handle);
        
        if (pWebView == null) {
        	return 1;
        } else {
        	// Removal from the parent and destroy are posted in that order to the OS thread.
        	AndroidPromoHide(handle);
        	LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable(){
        		public void run() {
        			pWebView.destroy();
        		}
        	});
            synchronized(m_Handles) {
                // The key is kept with a null value rather than removed.
                m_Handles.put(handle, null);
            }
            
            // For the modal, the key listener is popped and the native side gets CallbackModal(0),
            // on the thread that called destroy.
            if (handle == m_ModalHandle) {
            	m_ModalHandle = -1;
        		LoaderAPI.popKeyListener();
        		CallbackModal(0);
            }
        }
        
        return 0;
    }

    public int AndroidPromoNavigate(int handle, String url) {
        Trace("Navigated Handle: " + handle + "; URL=" + url);
        final WebView pWebView = findWebView(handle);
        
        if (pWebView == null) {
        	return 1;
        }
        Trace("Navigating to: " + url);
        // The user agent is set on the calling thread, while loadUrl is posted to the OS thread.
        if (m_UAString != null) {
            Trace("UserAgent:"+m_UAString);
        	pWebView.getSettings().setUserAgentString(m_UAString);
        }
        
        final String finalUrl = url;
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable(){
        	 public void run() {
         		Log.i("Android Banner","AndroidBannerNavigate runOnOSThread");
         		pWebView.loadUrl(finalUrl);   
         		Trace("Navigated to: " + finalUrl);
         	 }
        });        
        return 0;
    }
    
	public int AndroidPromoHide(int handle) {
        final WebView pWebView = findWebView(handle);
        
        if(pWebView == null) {
        	return 1;
        }
        
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(
        		new Runnable(){
		       	 public void run() {
		    		Trace("Hide promo");
		       		
		    		// No parent means the view is not on screen, so hiding twice does nothing.
		    		ViewGroup view = (ViewGroup) pWebView.getParent();
		    		
		            if(view != null){
		            	view.removeView(pWebView);
		            }
		       	 }
		    });
        
        return 0;
	}
	
	public int AndroidPromoShow(int handle) {
        final WebView pWebView = findWebView(handle);

        if(pWebView == null) {
        	return 1;
        } else if(pWebView.isShown()) {
        	return 0;
        }
        
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(
        		new Runnable(){
        			public void run (){
		                // Added on top of the activity's content, filling the window.
		                LoaderAPI.getActivity().addContentView(pWebView, new ViewGroup.LayoutParams(
		                        ViewGroup.LayoutParams.FILL_PARENT,
		                        ViewGroup.LayoutParams.FILL_PARENT));
		        	 }
	    		});

        return 0;
	}
	
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed only while a modal is open; otherwise it is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK && m_ModalHandle != -1) {
			Trace("Quitting modal WebView");
			AndroidPromoDestroy(m_ModalHandle);
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Focus is requested on press and release so the WebView gets key events, including Back;
     * returning false leaves the touch to the WebView's own handling.
     */
    public boolean onTouch(View v, MotionEvent e) {
        switch(e.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        	case MotionEvent.ACTION_UP:
        		if (!v.hasFocus()) {
        			v.requestFocus();
        		}
        		break;
        }
        return false;
    }
	
	private int findHandle(WebView pWebView) {
		int handle = -1;
		// Find the handle
        synchronized(m_Handles) {
	        // Scans every key and keeps the last match; -1 if the view is absent, e.g. after
	        // destroy nulled its entry.
	        for(Integer h:m_Handles.keySet()) {
	        	handle = m_Handles.get(h) == pWebView ? h.intValue() : handle;
	        }
        }
        return handle;
	}
	
    /**
     * Returns null both for handles never issued and for destroyed ones.
     */
    private WebView	findWebView(int handle) {
        WebView pWebView;
        synchronized(m_Handles) {
            pWebView = m_Handles.get(handle);
        }
        if(pWebView == null) {
        	Trace("Invalid handle: " + handle);
			Trace(LoaderAPI.getStackTrace());
        }
        return pWebView;
    }

	private class AccessWebClient extends WebViewClient {

	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	Trace("onPageStarted: "+ url);
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	Trace("onPageFinished: "+ url);
	    	
	    	//hide loading
	    	if (mHandler != null){
	    		// Dismissal runs 200 ms after the page finishes, on the thread that created
	    		// mHandler.
	    		mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		    	    	mSpinner.dismiss();	
					}
				}, 200);
	    	}
	    	
	    }
	    
	    @Override
		public boolean shouldOverrideUrlLoading(WebView pWebView, String url) {
			Trace("onPageLoad: " + url);
			boolean result = false;
		
			int navigated = findHandle(pWebView);
			if (url.equals(BackButtonCmd())) {
				AndroidPromoDestroy(navigated);
			    result = true;
			} else if (!url.startsWith("file://") && !url.startsWith("http://promo-host.example/gamelist/subscribe")) {
				LoaderAPI.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			    result = true;
			}
			
			// False lets the WebView load the URL itself.
			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Trace("onReceivedError: "+failingUrl);
			Trace("Error: #"+errorCode+". Description="+description);
	    }
	}
}
