/*
 * Shows a map with live tracking points for a tracked id and a panel that labels the current trip.
 * The host activity, when it implements SmartParentView, supplies the tracking id and date and is
 * told when the map cannot load. onCreateView binds the views and map and shows a "Connecting
 * server..." message. onResume asks the presenter to load with two callbacks: RouteUpdate passes
 * the routes to showRoutes, which sets the departure label and then starts tracking with a
 * Map1Update. Map1Update swaps between the route panel and the message panel and draws markers.
 * Tracking stops on pause and on destroy, and the static counters are shared by every instance.
 */
package com.veldeto.smartparent.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.callback.MapUpadateCallBack;
import com.veldeto.smartparent.callback.RouteUpdateCallBack;
import com.veldeto.smartparent.model.LangLat;
import com.veldeto.smartparent.smartparent.SmartParentView;
import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrackingFragment extends Fragment implements TrackingView{

    private static final String logTag = "Tracking Fragment";
    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView and onResume, the
     * two places that use it.
     */
    private TrackingPresenter presenter;
    /**
     * Application context taken in onAttach, used for colours, dimensions and font assets.
     */
    private Context appContext;

    MapView      mapView;
    /**
     * Set only when the host activity implements SmartParentView, otherwise null; every use below
     * checks for null first.
     */
    SmartParentView parentView;
    /**
     * Static, so shared by all instances of this fragment; initMap resets it to zero.
     */
    static int markerIndex = 0 ;

    /**
     * Copied from the host at attach, view creation and resume; a null id from the host leaves the
     * previous value in place.
     */
    String trackedId;

    /**
     * route1Layout and route3Layout are toggled as a pair by the callbacks: with tracking points
     * route1Layout shows and route3Layout hides, otherwise the reverse.
     */
    RelativeLayout route1Layout;
    RelativeLayout route3Layout;

    TextView       route1TimeText;
    TextView messageText ;
    TextView busMessageText;

    LinearLayout mapLayout;
    ImageView    route1Button;

    GoogleMap googleMap;
    ArrayList<LatLng> latLngs;
    /**
     * Static counter for the numbered markers; drawMarkers resets it before each pass.
     */
    static int labelCount = 0;

    private Typeface regularFont;
    private Typeface boldFont;
    private Typeface semiBoldFont;
    /**
     * Kept across onCreateView calls so the same view tree can be returned again after it has been
     * detached.
     */
    private View rootView = null;

    Bundle savedInstanceState ;
    /**
     * Read in onCreateView and used as the fill of the numbered markers in drawMarkers.
     */
    private int primaryColor;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        if(activity instanceof SmartParentView){
            parentView = (SmartParentView) activity;
            if(parentView.getTrackingId() !=null){
                trackedId = parentView.getTrackingId();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TrackingPresenterImpl(this,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // rootView may already be set by an earlier onCreateView call. A view can have only one
        // parent, so it is detached from the old container before it can be returned again.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try{
            rootView = inflater.inflate(R.layout.activity_tracking_layout, container, false);
        }
        catch(InflateException e){
            // the previously inflated view is reused
        }
        // The host may have changed the tracked id since onAttach, so it is read again here.
        if(parentView!= null && parentView.getTrackingId() != null){
            trackedId = parentView.getTrackingId();
        }
        primaryColor  = appContext.getResources().getColor(R.color.primaryColor);
        // Order matters: initViews loads the fonts and binds mapView, route1TimeText and
        // messageText, and initMap then uses all of them.
        presenter.initialize();
        this.savedInstanceState = savedInstanceState;
        initViews();
        initMap(savedInstanceState);
        // The message panel shows "Connecting server..." until a callback replaces it with routes,
        // points or another message.
        showRoute3Layout();
        showMessage("Connecting server...");
        return rootView ;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(parentView!= null && parentView.getTrackingId() != null){
            trackedId = parentView.getTrackingId();
        }
        if (mapView != null)
            mapView.onResume();
        // Fresh callback objects are passed on each resume; routes arrive in RouteUpdate, which
        // leads through showRoutes to startTracking.
        presenter.loadMap(new RouteUpdate(),new Map1Update());

    }

    @Override
    public void onPause(){
        super.onPause();
        UoloLogger.info(logTag,"onPause called");
        // Tracking stops on every pause; onResume starts the load-and-track chain again.
        presenter.stopTracking();
        if (mapView != null)
            mapView.onPause();
      }

    @Override
    public void onDestroy(){
        UoloLogger.info(logTag,"onDestroy called");
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
        presenter.stopTracking();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        // MapView needs the host to forward lifecycle events, including low memory, as the other
        // lifecycle methods here do.
        mapView.onLowMemory();
    }

    /**
     * Receives tracking points. points must be non-null because size() is called on it; an empty
     * list shows the no-tracking message, otherwise both lists are handed to drawMarkers.
     */
    private class Map1Update implements MapUpadateCallBack{

        @Override
        public void onPointsUpdated(ArrayList<LangLat> initialPoints, ArrayList<LangLat> points) {
            if(points.size() ==0){
                hideRoute1Layout();
                showMessage("No live tracking to display");
                showRoute3Layout();
            }
            else{
                showRoute1Layout();
                drawMarkers(initialPoints, points, googleMap);
                hideRoute3Layout();
            }
        }

        @Override
        public void onMapUpdated() {
            hideRoute1Layout();
            showMessage("No live tracking to display");
            showRoute3Layout();
        }
    }

    private class RouteUpdate implements RouteUpdateCallBack{

        @Override
        public void onRoutesReceived(List<Route> routes, String trackingId) {
            // An empty list never reaches showRoutes here, though showRoutes shows the same "No
            // Routes subscribed" state for one.
            if(routes.size() != 0)
                showRoutes(routes, trackingId);
            else{
                showMessage("No Routes subscribed");
                showRoute3Layout();
                hideRoute1Layout();
            }
        }
    }


    /**
     * Must run after rootView is set, since every view is looked up in it.
     */
    public void initViews(){

        mapView          = (MapView) rootView.findViewById(R.id.mapView);
        route1Layout     = (RelativeLayout) rootView.findViewById(R.id.route1_layout_id);
        route3Layout     = (RelativeLayout) rootView.findViewById(R.id.route3_layout_id);

        route1TimeText   = (TextView)rootView.findViewById(R.id.route1time);
        messageText      = (TextView)rootView.findViewById(R.id.route_message_id);
        busMessageText   = (TextView)rootView.findViewById(R.id.display_bus_message);

        mapLayout        = (LinearLayout)rootView.findViewById(R.id.mapView1_layout_id);

        route1Button     = (ImageView)rootView.findViewById(R.id.route1_button);

        AssetManager assetManager = appContext.getAssets();

        // getDimension already converts the sp resource to pixels, so the size is applied in
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimension(R.dimen.text_size_16sp));
        regularFont = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Regular.ttf");
        boldFont = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Bold.ttf");
        semiBoldFont = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-SemiBold.ttf");
      }

    public void initMap(Bundle savedInstanceState) {
        try {
            // A failure here is only logged, and map setup continues.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
           UoloLogger.logException(logTag,"Exception",e);
        }
        markerIndex = 0;

        route1TimeText.setTypeface(regularFont);
        messageText.setTypeface(regularFont);

        try{
            // mapView.onCreate has to be called before getMap; the map is then resumed at once,
            // since this runs inside onCreateView.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();

            googleMap  = mapView.getMap();
            // Starts at zoom 0, the widest level, until drawMarkers moves the camera to zoom 17 on
            // a tracking point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21.0,78.0),0));
            latLngs = new ArrayList<LatLng>();
        }
        catch(Exception e){
            // Any failure while creating the map hands control to the host through
            // onMapLoadFailed.
            fallBackToParent();
        }

    }

    @Override
    public void showRoutes(List<Route>routeArrayList ,String trackingId) {
        if(routeArrayList.size() != 0) {
            if (routeArrayList.size() == 2) {
                for(int i =0; i <routeArrayList.size();i++)
                    UoloLogger.info(logTag,routeArrayList.get(i).getRouteId()+"  "+routeArrayList.get(i).getStartTime()+"  "+routeArrayList.get(i).getEndTime());
                // A pattern with only hours, minutes and seconds parses to that time on the epoch
                // day, so every Calendar below compares time of day only.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Calendar calendarRoute1StartTime = Calendar.getInstance();
                Date date = null;
                try {
                    date = sdf.parse(routeArrayList.get(0).getStartTime());
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    presenter.startTracking(new Map1Update(),trackingId);
                    return;
                }
                calendarRoute1StartTime.setTime(date);
                UoloLogger.info(logTag, "Route 1 Start Time " + calendarRoute1StartTime.getTime().toString());

                Calendar calendarRoute1EndTime = Calendar.getInstance();
                try {
                    date = sdf.parse(routeArrayList.get(0).getEndTime());
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    date = null;
                    presenter.startTracking(new Map1Update(),trackingId);
                    return;
                }
                calendarRoute1EndTime.setTime(date);
                UoloLogger.info(logTag, "Route 1 End Time " + calendarRoute1EndTime.getTime().toString());

                Calendar calendarRoute2StartTime = Calendar.getInstance();
                try {
                    date = sdf.parse(routeArrayList.get(1).getStartTime());
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    date = null;
                    presenter.startTracking(new Map1Update(),trackingId);
                    return;
                }
                calendarRoute2StartTime.setTime(date);
                UoloLogger.info(logTag, "Route 2 Start Time " + calendarRoute2StartTime.getTime().toString());

                Calendar calendarRoute2EndTime = Calendar.getInstance();
                try {
                    date = sdf.parse(routeArrayList.get(1).getEndTime());
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    date = null;
                    presenter.startTracking(new Map1Update(),trackingId);
                    return;
                }
                calendarRoute2EndTime.setTime(date);
                UoloLogger.info(logTag, "Route 2 End Time " + calendarRoute2EndTime.getTime().toString());

                Calendar currentTimeCalendar = Calendar.getInstance();
                Date currentDateTime = new Date();
                // The current time is formatted and parsed back so it also lands on the epoch day
                // and compares with the route times.
                String dateStr = sdf.format(currentDateTime);
                try {
                    date = sdf.parse(dateStr);
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    date = null;
                }
                currentTimeCalendar.setTime(date);

                // The first four cases cover now falling inside one route's start–end window: the
                // route that starts earlier is labelled LEFT HOME, the later one LEFT SCHOOL.
                // Example: route 0 runs 07:00:00–08:00:00 and route 1 runs 14:00:00–15:00:00; at
                // 07:30 the first case shows LEFT HOME with 07:00:00, and at 14:30 the fourth case
                // shows LEFT SCHOOL with 14:00:00.
                if ((currentTimeCalendar.after(calendarRoute1StartTime)) && (currentTimeCalendar.before(calendarRoute1EndTime)) && calendarRoute1StartTime.before(calendarRoute2StartTime)) {
                    busMessageText.setText("LEFT HOME");
                    route1TimeText.setText(routeArrayList.get(0).getStartTime());
                } else if ((currentTimeCalendar.after(calendarRoute1StartTime)) && (currentTimeCalendar.before(calendarRoute1EndTime)) && calendarRoute1StartTime.after(calendarRoute2StartTime)) {
                    busMessageText.setText("LEFT SCHOOL");
                    route1TimeText.setText(routeArrayList.get(0).getStartTime());
                } else if ((currentTimeCalendar.after(calendarRoute2StartTime)) && (currentTimeCalendar.before(calendarRoute2EndTime)) && calendarRoute2StartTime.before(calendarRoute1StartTime)) {
                    busMessageText.setText("LEFT HOME");
                    route1TimeText.setText(routeArrayList.get(1).getStartTime());
                } else if ((currentTimeCalendar.after(calendarRoute2StartTime)) && (currentTimeCalendar.before(calendarRoute2EndTime)) && calendarRoute2StartTime.after(calendarRoute1StartTime)) {
                    busMessageText.setText("LEFT SCHOOL");
                    route1TimeText.setText(routeArrayList.get(1).getStartTime());
                }

                else if ((currentTimeCalendar.after(calendarRoute1StartTime)) && (currentTimeCalendar.before(calendarRoute2StartTime)) && calendarRoute1StartTime.before(calendarRoute2StartTime)) {
                    busMessageText.setText("LEFT HOME");
                    route1TimeText.setText(routeArrayList.get(0).getStartTime());
                }
                else if ((currentTimeCalendar.after(calendarRoute2StartTime)) && (currentTimeCalendar.before(calendarRoute1StartTime)) && calendarRoute2StartTime.before(calendarRoute1StartTime)) {
                    busMessageText.setText("LEFT HOME");
                    route1TimeText.setText(routeArrayList.get(1).getStartTime());
                }
                else if ((currentTimeCalendar.after(calendarRoute1StartTime)) && (currentTimeCalendar.after(calendarRoute2StartTime)) && calendarRoute1StartTime.after(calendarRoute2StartTime)) {
                    busMessageText.setText("LEFT School");
                    route1TimeText.setText(routeArrayList.get(0).getStartTime());
                }

                else if ((currentTimeCalendar.after(calendarRoute1StartTime)) && (currentTimeCalendar.after(calendarRoute2StartTime)) && calendarRoute1StartTime.before(calendarRoute2StartTime)) {
                    busMessageText.setText("LEFT School");
                    route1TimeText.setText(routeArrayList.get(1).getStartTime());
                }
            }
            else if (routeArrayList.size() == 1) {
                // A single route is labelled by its start time against 12:00:00: earlier gives
                // LEFT HOME and later gives LEFT SCHOOL. At exactly 12:00:00 the time text is
                // still set, but busMessageText keeps its old text.
                Calendar calendarRoute1StartTime = Calendar.getInstance();
                Calendar middayCalendar = Calendar.getInstance();
                String time = routeArrayList.get(0).getStartTime();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date date = null;
                Date middayDate;
                try {
                    date = sdf.parse(time);
                    middayDate = sdf.parse("12:00:00");
                } catch (ParseException e) {
                    UoloLogger.logException(logTag,"ParseException",e);
                    middayDate = null;
                    presenter.startTracking(new Map1Update(),trackingId);
                    return;
                }
                middayCalendar.setTime(middayDate);
                route1TimeText.setText(routeArrayList.get(0).getStartTime());
                calendarRoute1StartTime.setTime(date);
                if (calendarRoute1StartTime.before(middayCalendar)) {
                    busMessageText.setText("LEFT HOME");
                } else if (calendarRoute1StartTime.after(middayCalendar)) {
                    busMessageText.setText("LEFT SCHOOL");
                }
            }
            // Uses the trackingId passed in, not the trackedId field.
            presenter.startTracking(new Map1Update(),trackingId);
        }
        else{
            hideRoute1Layout();
            showMessage("No Routes subscribed");
            showRoute3Layout();
        }
    }

    /**
     * Adds a bus-logo marker for each initial point, then one marker per tracked point. Each tenth
     * point, starting at index 0, gets a numbered circle in primaryColor and moves the camera
     * there at zoom 17, while the rest get small red dots. Example: 25 points give labels 10, 20
     * and 30 at indexes 0, 10 and 20, and the camera ends on index 20. Coordinates are strings
     * parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException.
     * initialPoints must be non-null, and a null map adds nothing.
     */
    public void drawMarkers(ArrayList<LangLat> initialPoints,ArrayList<LangLat>  pointsDrawn,GoogleMap googleMap){

        if(!initialPoints.isEmpty()) {
            for (int m = 0; m < initialPoints.size(); m++) {
                if(googleMap !=null)
                googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.buslogo)).position(new LatLng(Double.parseDouble(initialPoints.get(m).getLatitude()), Double.parseDouble(initialPoints.get(m).getLongitude()))).title(""));
            }
        }

        if(pointsDrawn!= null){

            labelCount = 0;
            for(int i = 0;i <pointsDrawn.size(); i++){
                if(googleMap !=null) {
                    // every tenth point gets a numbered marker and moves the camera there
                    if (i % 10 == 0) {
                        // labelCount restarts at zero on each call before the loop. The first
                        // labelled point shows 10, the next 20, and so on.
                        labelCount += 10;
                        LatLng menuLoc = new LatLng(Double.parseDouble(pointsDrawn.get(i).getLatitude()), Double.parseDouble(pointsDrawn.get(i).getLongitude()));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(menuLoc, 17));
                        // A 28×28 ARGB_8888 bitmap keeps an alpha channel, so the corners outside
                        // the circle stay transparent.
                        Bitmap circleBitmap = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);

                        Canvas c = new Canvas(circleBitmap);
                        int color = primaryColor;
                        Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());

                        paint.setAntiAlias(true);
                        // Clears the bitmap to fully transparent before the circle is drawn.
                        c.drawARGB(0, 0, 0, 0);

                        paint.setColor(color);

                        // Centre (14, 14) and radius 14, so the circle touches all four edges.
                        c.drawCircle(circleBitmap.getWidth() / 2, circleBitmap.getHeight() / 2, circleBitmap.getWidth() / 2, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        TextPaint textPaint = new TextPaint();
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(14);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        // Text is drawn from its baseline. Adding half the ascent-to-descent
                        // height and subtracting the descent puts the middle of the glyph box on
                        // centerY; text size 14 is in pixels.
                        float textOffset = ((textPaint.descent() - textPaint.ascent()) / 2) - textPaint.descent();
                        RectF bounds = new RectF(0, 0, 28, 28);
                        // labelCount has already been incremented for this point, so the text is
                        // 10, 20, 30 and so on.
                        c.drawText("" + labelCount, bounds.centerX(), bounds.centerY() + textOffset, textPaint);
                        c.drawBitmap(circleBitmap, rect, rect, paint);

                        googleMap.addMarker(new MarkerOptions().position(menuLoc).title(pointsDrawn.get(i).getTitle()).icon(BitmapDescriptorFactory.fromBitmap(circleBitmap)));
                    } else {
                        LatLng menuLoc = new LatLng(Double.parseDouble(pointsDrawn.get(i).getLatitude()), Double.parseDouble(pointsDrawn.get(i).getLongitude()));

                        Bitmap output = Bitmap.createBitmap(15, 15, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(output);
                        // Opaque red in ARGB hex.
                        int color = 0xffff0000;

                        Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());

                        paint.setAntiAlias(true);
                        c.drawARGB(0, 0, 0, 0);

                        paint.setColor(color);

                        // Integer division gives centre (7, 7) and radius 7 on the 15-pixel
                        // bitmap, so the dot leaves a one-pixel transparent margin on the right
                        // and bottom.
                        c.drawCircle(output.getWidth() / 2, output.getHeight() / 2, output.getWidth() / 2, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        c.drawBitmap(output, rect, rect, paint);
                        googleMap.addMarker(new MarkerOptions().position(menuLoc).title(pointsDrawn.get(i).getTitle()).icon(BitmapDescriptorFactory.fromBitmap(output)));

                    }
                }
            }
        }
    }


    /**
     * Unlike hideRoute1Layout, this does not check for null, so initViews must have run first.
     */
    public void showRoute1Layout(){
        route1Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRoute1Layout(){
        // The null check lets this run before initViews has bound the layout.
        if(route1Layout != null)
        route1Layout.setVisibility(View.GONE);
    }

    @Override
    public void showRoute3Layout(){
        // Like showRoute1Layout, this needs initViews to have run.
        route3Layout.setVisibility(View.VISIBLE);
    }

    public void hideRoute3Layout(){
        route3Layout.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public String getTrackedId() {
        // Returns the latest id copied from the host, which is null if the host never supplied
        // one.
        return trackedId;
    }

    /**
     * Does nothing when the host does not implement SmartParentView.
     */
    public void fallBackToParent(){
        if(parentView!= null){
            parentView.onMapLoadFailed();
        }
    }
  
    @Override
    public String getSelectedDate() {
        // Returns an empty string when there is no SmartParentView host.
        return parentView != null ? parentView.getSelectedDate() : "";
    }

    @Override
    public void hideMapView() {
        // Hides the map container; the null check allows a call before initViews.
        if (mapLayout != null)
            mapLayout.setVisibility(View.GONE);
    }

    @Override
    public void setMessageText(String message) {
        // Delegates to showMessage, so it needs messageText to be bound.
        showMessage(message);
    }

    @Override
    public void showMessageView() {
        // Shows the message panel by reusing showRoute3Layout.
        showRoute3Layout();
    }
}
