/*
 * Shows a content feed inside a fragment using two WebViews: the main one loads either a story
 * list or a single story from baseUrl, with the login id and token appended, and the overlay one
 * shows links that are flagged to open in place. onCreate builds the authenticated URLs from the
 * arguments, onCreateView binds the views, onStart configures both WebViews and installs their
 * clients, and loadCurrentContent decides what the main view loads. The main client sends each
 * link to the main view, the overlay or a Custom Tab, serves css and js from a local cache, and
 * runs a 45-second timeout. A timeout or a load error shows a retry snackbar through the shared
 * timedOut and noConnection flags, and onPageFinished reads those flags to set the activity's top
 * bar and fullscreen mode.
 */
package com.drarobex.notes.ui.contentsharing;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.browser.customtabs.CustomTabsIntent;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.AppServerEvent;
import com.drarobex.notes.ui.notelist.NoteListActivity;
import com.drarobex.notes.ui.notelist.NoteListView;
import com.drarobex.notes.ui.notelist.grouplist.GroupListEvent;
import com.drarobex.notes.utils.ContentSharingUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContentSharing extends Fragment {

    String baseUrl = "https://app.content.example/contentdata/";

    String storiesUrl = baseUrl + "getStories?";
    String readStoryUrl = baseUrl + "readstory?";
    /**
     * Once onCreate runs, both URLs end with authParams directly after the "?", so they already
     * form complete requests.
     */
    String pendingUrl = null;
    public WebView contentWebView;
    public WebView overlayWebView;
    ProgressBar progressBar;
    LinearLayout loadingLayout;
    private FrameLayout contentContainer;
    TextView messageText;
    private ContentSharingListener listener;
    private String storyId;
    private String url;
    private boolean hasStoryId = false;
    private boolean pageLoaded = false;
    NoteListView noteListView;
    ContentSharing self;
    Handler handler;

    boolean timedOut = false;
    boolean noConnection = false;
    Snackbar retrySnackbar = null;
    /**
     * Runs when the instance is constructed, so this fragment keeps the login id and token it read
     * at that moment.
     */
    String authParams = buildAuthParams();
    boolean fullscreenEnabled = false;
    /**
     * Base system UI flags. setFullscreen adds SYSTEM_UI_FLAG_LOW_PROFILE to these only when
     * fullscreen is requested.
     */
    int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    RelativeLayout overlayLayout;
    ImageView closeImage;
    ProgressBar pageProgressBar;
    View rootView;

    public ContentSharing() {
    }

    /**
     * Stores the story id and url under the keys "storyid" and "url", which onCreate reads back.
     * Both values may be null.
     */
    public static ContentSharing newInstance(String storyId, String url){
        UoloLogger.info("ContentSharing", "ContentSharing");
        ContentSharing intent = new ContentSharing();
        Bundle extras = new Bundle();
        extras.putString("storyid", storyId);
        extras.putString("url", url);
        intent.setArguments(extras);
        return intent;
    }

    /**
     * Gives "login_id=<id>&token=<token>", with no leading "?" or "&". Callers attach it straight
     * after a URL that ends in "?".
     */
    private String buildAuthParams(){
        String params = "";
        params += "login_id=" + NoteUtils.getLoginId(App.getContext()) + "&";
        params += "token=" + NoteUtils.getToken(App.getContext());
        return params;
    }

    /**
     * Must run after storyId has been read from the arguments. For storyId "42" it appends
     * authParams and then "&storyid=42". An id that is empty or starts with '-' gets only the auth
     * parameters, and hasStoryId stays false.
     */
    private void appendStoryId(){
        readStoryUrl += authParams;
        if(!TextUtils.isEmpty(storyId) && storyId.charAt(0) != '-'){
            readStoryUrl += "&storyid=" + storyId;
            hasStoryId = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        self = this;
        // The cast requires the host activity to be a NoteListActivity. Any other host throws a
        // ClassCastException here.
        noteListView = (NoteListActivity) getActivity();
        handler = new Handler();
        UoloLogger.info("ContentSharing", "onCreate");
        if(getArguments() != null){
            storyId = getArguments().getString("storyid");
            url = getArguments().getString("url");
        }
        storiesUrl += authParams;
        appendStoryId();
        UoloLogger.info("ContentSharing", "EventBus registering...");
        // Registers for EventBus delivery to the onEvent method. onStop unregisters, and onStart
        // registers again when the fragment comes back.
        EventBus.getDefault().register(this);
        NoteUtils.sendScreenHit("FUZE");
    }

    /**
     * Applies the same settings to both WebViews. clearCache(false) clears only the in-memory
     * cache and keeps disk files. History is cleared only when nothing has been loaded yet, so a
     * view that is reconfigured in a later onStart keeps its back stack.
     */
    public void configureWebView(WebView webView){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.clearCache(false);
        if (webView.getUrl() == null) {
            webView.clearHistory();
        }
        // Allows remote debugging of WebView content only on API 19 and above, and only in builds
        // marked debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Storage and cache settings are applied through reflection
            try {

                // Each setting is looked up by name. If one lookup or call throws, the settings
                // after it are skipped, and the ones already applied stay in effect.
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled",new Class[]{Boolean.TYPE});
                m1.invoke(webView.getSettings(), Boolean.TRUE);
                Method m2 = WebSettings.class.getMethod( "setDatabaseEnabled", new Class[]{Boolean.TYPE});
                m2.invoke(webView.getSettings(),  Boolean.TRUE);
                Method m3 = WebSettings.class.getMethod( "setDatabasePath", new Class[]{String.class});
                m3.invoke(webView.getSettings(),  "/data/data/" +getActivity().getPackageName()+ "/databases/");
                Method m4 = WebSettings.class.getMethod( "setAppCacheMaxSize", new Class[]{long.class});
                // 1024*1024*8 is an app cache limit of 8 MiB.
                m4.invoke(webView.getSettings(), 1024*1024*8);
                Method m5 = WebSettings.class.getMethod( "setAppCachePath", new Class[]{String.class});
                m5.invoke(webView.getSettings(),  "/data/data/" +getActivity().getPackageName()+ "/cache/");
                Method m6 = WebSettings.class.getMethod( "setAppCacheEnabled", new Class[]{Boolean.TYPE});
                m6.invoke(webView.getSettings(),  Boolean.TRUE);

            } catch (NoSuchMethodException e) {
                UoloLogger.logException("error","Reflection fail",e);
            } catch (InvocationTargetException e) {
                UoloLogger.logException("error","Reflection fail",e);

            } catch (IllegalAccessException e) {
                UoloLogger.logException("error","Reflection fail",e);

            }catch (Exception e){
                UoloLogger.logException("error","Exception",e);

            }
        }

    }

    @Override
    public void onStart(){
        UoloLogger.info("ContentSharing", "onStart");
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onCreateView always runs before onStart in the fragment lifecycle, so both WebView
        // fields are already bound here.
        configureWebView(contentWebView);
        configureWebView(overlayWebView);

        // Keeps the overlay's thin progress bar visible until a load reaches 100 percent, then
        // hides it.
        overlayWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                try{
                    if (newProgress == 100) {
                        pageProgressBar.setVisibility(View.INVISIBLE);
                    }else{
                        pageProgressBar.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    UoloLogger.error("ContentSharing", e.toString());
                }
            }

        });


        overlayWebView.setWebViewClient(new WebViewClient(){

            // A failed overlay load hides and clears the overlay and then tells the user with a
            // toast. The main feed is left as it is.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                overlayWebView.setVisibility(View.INVISIBLE);
                showOverlay("");
                Toast.makeText(App.getContext(), "Unable to load. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }

        });
        contentWebView.getSettings().setJavaScriptEnabled(true);


        contentWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                try {
                    UoloLogger.info("ContentSharing", "progress " + newProgress + " Time " + timedOut + " " + noConnection);
                    // A Retry tap sets noConnection to false before it reloads. Progress on that
                    // reload then clears timedOut, so onPageFinished shows the view again.
                    if (!noConnection) {
                        //Reset the timeout flag only while the connection is up
                        timedOut = false;
                    }
                }catch (Exception e){
                    UoloLogger.error("ContentSharing", e.toString());
                }

            }
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
                boolean result = true;
                try {
                    final Message href = view.getHandler().obtainMessage();
                    UoloLogger.info("ContentSharing", "Message :: " + href.toString());
                    view.requestFocusNodeHref(href);
                    String url = href.getData().getString("url");
                    UoloLogger.info("ContentSharing", "URL :: " + url);
                        // Any link containing "click=1" is first reported as an AppServerEvent of
                        // type 1, then opened in a Custom Tab.
                        if(url.contains("click=1")) {
                            AppServerEvent appServerEvent = new AppServerEvent(1,url);
                            EventBus.getDefault().post(appServerEvent);
                        }

                    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                }catch (Exception e){
                    UoloLogger.error("ContentSharing", e.toString());
                    result = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
                return result;
            }

        });

        contentWebView.setWebViewClient(new WebViewClient() {

            // Set to true by onPageStarted and false by onPageFinished. The timeout acts only
            // while it is still true.
            boolean loading = true;

            // Stops a page that has not finished in time and shows the offline state
            Runnable timeoutRunnable = new Runnable(){
                @Override
                public void run(){
                    if(loading){
                        UoloLogger.info("ContentSharing", "Timeout occured");
                        contentWebView.stopLoading();
                        timedOut = true;
                        showNoConnection();

                    }
                }
            };
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                UoloLogger.info("ContentSharing", "onPageStarted");
                loading = true;
                overlayLayout.setVisibility(View.GONE);
                // Every page start schedules a 45000 ms (45 s) timeout. onPageFinished removes all
                // pending copies of it, so only a page that has not finished in 45 s triggers
                // stopLoading and the no-connection state.
                handler.postDelayed(timeoutRunnable, 45000);
                loadingLayout.setVisibility(View.VISIBLE);
                contentWebView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("click=1")) {
                    AppServerEvent appServerEvent = new AppServerEvent(1,url);
                    EventBus.getDefault().post(appServerEvent);
                }
                if(url.contains("openhere=true") && isWebUrl(url)){
                    showOverlay(url);

                }else if(isContentUrl(url) && !url.contains("openhere=false")){
                    view.loadUrl(url);
                }else{

                    try {

                        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                        CustomTabsIntent customTabsIntent = intentBuilder.build();
                        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));


                    }catch (Exception e){
                        Toast.makeText(App.getContext(), "Not able to open the link", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {

                UoloLogger.info("WebView", "should intercept method called");
                String fileExt = MimeTypeMap.getFileExtensionFromUrl(url);
                if (fileExt.equals("css") || fileExt.equals("js")) {
                    UoloLogger.debug("WebView", "CSS File found"+url);
                    if (ContentSharingUtils.isCached(App.getContext(), url)) {
                        return ContentSharingUtils.loadFromCache(App.getContext(), url);
                    } else {
                        ContentSharingUtils.downloadToCache(App.getContext(),
                                url);
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

                try {
                    UoloLogger.info("ContentSharing", "Error occured while loading "+ failingUrl );
                    // Any load error is treated like a timeout, so onPageFinished keeps the page
                    // hidden and the retry snackbar stays.
                    timedOut = true;
                    showNoConnection();
                }catch (Exception e){
                    UoloLogger.error("ContentSharing", e.toString());
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                UoloLogger.info("ContentSharing", "onPageFinished");
                loading = false;
                handler.removeCallbacks(timeoutRunnable);
                try{
                    UoloLogger.info("ContentSharing", url == null ? null : url.split("\\?")[0]);
                    // Only a visible fragment marks the feed as read: it resets the unread count
                    // to "0" and posts GroupListEvent 6.
                    if(self.getUserVisibleHint()) {
                        UoloLogger.info("ContentSharing", "this is visible");
                        NoteUtils.setFeedUnreadCount(App.getContext(), "0");
                        EventBus.getDefault().post(new GroupListEvent(6, ""));
                    }else{
                        UoloLogger.info("ContentSharing", "this is not visible");
                    }

                    // A null url throws here, and the catch skips the bar and fullscreen updates.
                    // For a readstory page that has not timed out, the top bar is shown and
                    // fullscreen is turned on. For any other page, or after a timeout, the bar is
                    // hidden and fullscreen is requested off.
                    boolean isReadStory = (url.contains("readstory"));
                    boolean hideTopNotesBar = ((!isReadStory) || (isReadStory && timedOut));
                    noteListView.setTopNotesBarHidden(hideTopNotesBar);
                    setFullscreen(((timedOut)? false : true) & isReadStory);
                }catch (Exception e){
                    UoloLogger.info("ContentSharing", e.toString());
                }
                loadingLayout.setVisibility(View.INVISIBLE);
                // After a timeout or error the view stays invisible, so the no-connection state is
                // not covered by a partly loaded page.
                if(!timedOut) {
                    contentWebView.setVisibility(View.VISIBLE);
                }
            }

        });

        // Shows the retry snackbar right away when there is no network. The second argument is
        // passed to NetworkUtils as given.
        if(!NetworkUtils.isNetworkConnected(App.getContext(), true)){
            showNoConnection();
        }


    }

    /**
     * Case-insensitive. A URL with no scheme gives null and so returns false.
     */
    private boolean isWebUrl(String url){
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * True only when the scheme and host match baseUrl's and the path starts with baseUrl's path.
     * For example, a URL on the same host whose path is "/contentdata/readstory" matches, while
     * "/other" or another host does not.
     */
    private boolean isContentUrl(String url){
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String path = uri.getPath();
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith(base.getPath());
    }

    /**
     * Acts only while the content tab is active. true adds LOW_PROFILE and sets fullscreenEnabled.
     * false applies the base flags, but only if fullscreen had been turned on earlier. So onStop's
     * call undoes the dimming only after a fullscreen story, and has no effect otherwise.
     */
    public void setFullscreen(boolean value){

        if(noteListView != null && noteListView.isContentTabActive()) {
            int currentUiFlags = uiFlags;
            if (value == true) {
                currentUiFlags = currentUiFlags | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                fullscreenEnabled = true;
            }
            try {
                if(fullscreenEnabled){
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(currentUiFlags);
                }
            }catch (Exception e){
                UoloLogger.info("ContentSharing", e.toString());
            }

        }

    }

    /**
     * Returns true when the fragment handled Back and false when the caller should handle it. An
     * open overlay is closed first. The story list gives Back to the caller. A story with no
     * history goes to the list. Otherwise the WebView goes back. If the URL is null, the exception
     * falls through to false.
     */
    public boolean onBackPressed(){
        boolean result = true;
        try {
            if(overlayLayout.getVisibility() == View.VISIBLE){
                showOverlay("");
            }else {
                String currentUrl = contentWebView.getUrl();

                if (currentUrl.contains("getStories")) {
                    result = false;

                } else if (currentUrl.contains("readstory") && !contentWebView.canGoBack()) {
                    contentWebView.loadUrl(storiesUrl);
                } else if (contentWebView.canGoBack()) {
                    contentWebView.goBack();
                } else {
                    result = false;
                }
            }
        }catch (Exception e){
            UoloLogger.error("ContentSharing", e.toString());
            result = false;
        }
        return result;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        UoloLogger.info("ContentSharing", "onCreateView");
        ((NoteListActivity) getActivity()).setContentSharingFragment(this);
        rootView =  inflater.inflate(R.layout.content_sharing_fragment, parent, false);
        contentWebView = (WebView) rootView.findViewById(R.id.content_web_view);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.content_web_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        messageText = (TextView) rootView.findViewById(R.id.message_text);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        overlayWebView = (WebView) rootView.findViewById(R.id.overlay_web_view);
        pageProgressBar = (ProgressBar) rootView.findViewById(R.id.page_progress_bar);
        closeImage = (ImageView) rootView.findViewById(R.id.close_image_view);
        overlayLayout = (RelativeLayout) rootView.findViewById(R.id.overlay_container);
        // The text in messageText is filled once from the stored message each time the view is
        // created.
        String message = NoteUtils.getFuzeMessage(getActivity().getBaseContext());
        messageText.setText(message);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverlay("");
            }
        });
        return rootView;
    }

    /**
     * An empty or null url closes the overlay. Otherwise about:blank is loaded first, so the
     * previous overlay page does not show while the new one loads.
     */
    public void showOverlay(String url){
        if(TextUtils.isEmpty(url)){
            overlayLayout.setVisibility(View.GONE);
            overlayWebView.clearView();
        }else {
            overlayWebView.loadUrl("about:blank");
            overlayLayout.setVisibility(View.VISIBLE);
            overlayWebView.setVisibility(View.VISIBLE);
            overlayWebView.loadUrl(url);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        UoloLogger.info("ContentSharing", "onAttach");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        listener = null;
    }

    /**
     * Runs only when the content tab is active, or when there is no host view reference. It loads
     * a story id first, then a content path, and otherwise the story list. Each one-shot value is
     * cleared after use, so the next call, for example after a network event, falls through to the
     * next choice.
     */
    public void loadCurrentContent(){
        if(noteListView == null || noteListView.isContentTabActive()) {
            hideNoConnection();
            try {
                if (storyId != null && !TextUtils.isEmpty(storyId.trim()) && storyId.charAt(0) != '-') {
                    UoloLogger.info("ContentSharing", "StoryId-" + storyId);
                    // readStoryUrl was built in onCreate and already contains this storyId,
                    // because the same '-' check applied there.
                    loadUrl(readStoryUrl);
                    this.storyId = "";
                } else if (url != null && !TextUtils.isEmpty(url.trim())) {
                    loadContentPath(url);
                    url = "";
                } else {
                    contentWebView.loadUrl(storiesUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showNoConnection();
                UoloLogger.error("ContentSharing", e.toString());
            }
        }
    }

    /**
     * authParams is appended with no separator, so urlPath must already end with "?" or "&". For
     * example, "getStories?" gives baseUrl + "getStories?login_id=...&token=...".
     */
    public void loadContentPath(String urlPath){
        String url = baseUrl + urlPath;
        url += authParams;
        loadUrl(url);
    }

    public void loadUrl(String url){
        // Only the part before "?" is logged, so the login id and token stay out of the log.
        UoloLogger.info("ContentSharing", "Loading URL - " + (url == null ? null : url.split("\\?")[0]));
        contentWebView.loadUrl(url);
    }

    /**
     * Builds the URL from the current login id and token instead of the authParams stored earlier.
     * It does not apply the '-' check that loadCurrentContent uses.
     */
    public void loadNewStory(String storyId){
        UoloLogger.info("ContentSharing", "loadNewStory");
        try{
            String url = baseUrl + "readstory?";
            url += "login_id=" + NoteUtils.getLoginId(App.getContext()) + "&";
            url += "token=" + NoteUtils.getToken(App.getContext());
            url += "&storyid=" + storyId;
            hideNoConnection();
            contentWebView.loadUrl(url);
        }catch (Exception e){
            UoloLogger.error("ContentSharing", e.toString());
        }

    }

    public interface ContentSharingListener {
    }

    public void showNoConnection(){
        // Does nothing while the content tab is not active. noConnection is set first, so
        // onProgressChanged stops clearing timedOut until Retry or hideNoConnection resets it.
        if(noteListView != null && noteListView.isContentTabActive()) {
            if(noteListView != null){
                noteListView.setTopNotesBarHidden(true);
            }
            noConnection = true;
            try {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                }
                if (contentWebView != null) {
                    contentWebView.setVisibility(View.INVISIBLE);
                }
                // The snackbar stays until it is dismissed. Each call creates a new one, and only
                // the latest is kept in retrySnackbar for hideNoConnection to dismiss. If
                // contentWebView is null, make throws and the catch logs it.
                retrySnackbar = Snackbar.make(contentWebView, "No connection", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noConnection = false;
                        contentWebView.reload();
                    }
                });
                retrySnackbar.show();
            } catch (Exception e) {
                UoloLogger.error("ContentSharing", e.toString());
            }
        }
    }

    /**
     * Clears noConnection so progress can reset timedOut, and removes the last retry snackbar if
     * one exists.
     */
    public void hideNoConnection(){
        noConnection = false;
        if(retrySnackbar != null){
            try {
                retrySnackbar.dismiss();
            }catch (Exception e){
                    UoloLogger.error("ContentSharing", e.toString());
            }
        }
    }

    public String getUnreadCount(){
        return NoteUtils.getFeedUnreadCount(App.getContext());
    }

    /**
     * EventBus calls this for each posted NetworkConnectivityEvent while the fragment is
     * registered. Only states 2 and 3 reload content.
     */
    public void onEvent(NetworkConnectivityEvent eventObject){
        UoloLogger.info("ContentSharing", "Event Network");
        if(eventObject.getState() == 2 || eventObject.getState() == 3) {
            try{
                loadCurrentContent();
            }catch (Exception e){
                UoloLogger.error("ContentSharing", e.toString());
            }
        }
    }

    @Override
    public void onStop() {
        UoloLogger.info("ContentSharing", "EventBus Unregistering...");
        // Restores the system UI flags before the fragment stops. The unregister call after it
        // stops network events until onStart registers again.
        setFullscreen(false);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
