/*
 * Drives a live-tracking screen: for a chosen date it loads the user's subscribed routes, from the
 * local repository if present and otherwise from the server, and then either hands them on in
 * start-time order or shows a status message. startTracking then compares the current time of day
 * with each route's start and end times, picks a route, and runs a LiveTrackingThread for it,
 * stopping any running one first. initialize must run before the other methods, because it creates
 * the repositories and API client and reads the user id, token and today's date. loadRoutes stores
 * the date and callback that the asynchronous server callback later reads, and sortRoutes writes
 * into one shared list that its callers receive.
 */
package com.veldeto.smartparent.tracking;

import android.content.Context;

import com.veldeto.smartparent.api.RouteApi;
import com.veldeto.smartparent.api.ServiceGenerator;
import com.veldeto.smartparent.callback.MapUpadateCallBack;
import com.veldeto.smartparent.callback.RouteUpdateCallBack;
import com.veldeto.smartparent.networkresource.LiveTrackingThread;
import com.veldeto.smartparent.utils.CommonMethod;
import com.veldeto.smartparent.utils.SubscribedRouteUtils;
import com.drarobex.notes.commons.database.Data.RoutesRepository;
import com.drarobex.notes.commons.database.Data.TrackingCoordinatesRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.database.model.TrackingCoordinates;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackingPresenterImpl implements TrackingPresenter {

    /**
     * Retrofit client created in initialize; it is null until then, so loadRoutes cannot run
     * earlier.
     */
    RouteApi routeApi;

    private RoutesRepository routesRepository;

    private UserRepository userRepository;

    private TrackingView view;
    private Context context;
    /**
     * Read from preferences in initialize, with an empty string when nobody is logged in;
     * loadRoutes skips all work in that case.
     */
    private String userId;
    /**
     * Set only when the user record exists, so it stays null otherwise and loadRoutes then does
     * nothing.
     */
    private String authToken;
    private User user;
    /**
     * Shared output buffer of sortRoutes: it is cleared and refilled on each call and returned as
     * is, so every caller holds the same list object.
     */
    private List<Route> routes;

    /**
     * Earlier-starting route of a two-route day, set in startTracking before the time checks.
     */
    private Route firstRoute;
    private Route secondRoute;


    /**
     * Date of the last loadRoutes call, read later by subscribedRoutesCallback when the server
     * reply arrives.
     */
    String selectedDate;
    /**
     * Today's date in yyyy-MM-dd form, fixed when initialize runs; loadMap and startTracking
     * compare selected dates against it as strings.
     */
    String currentDate;
    private Date today;
    private SimpleDateFormat dateFormat;

    /**
     * The one tracking thread this presenter holds; startTracking replaces it and stopTracking
     * stops it.
     */
    private LiveTrackingThread liveTrackingThread;

    /**
     * Receives the sorted routes after a server fetch, stored by loadRoutes for use in
     * subscribedRoutesCallback.
     */
    RouteUpdateCallBack routeUpdateCallBack;

    List<TrackingCoordinates> coordinates;

    TrackingCoordinatesRepository coordinatesRepository;


    /**
     * Handles the reply to the subscribed-routes request: it saves the routes for selectedDate,
     * reads them back from the repository, and either passes them to routeUpdateCallBack or shows
     * a message.
     */
    Callback<Response> subscribedRoutesCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            UoloLogger.info("Tracking Presenter","success");
            UoloLogger.info("Tracking Presenter", String.valueOf(response.getBody()));
            // Collects the body line by line; readLine drops line breaks, which JSON parsing does
            // not need.
            StringBuilder stringBuilder=new StringBuilder();
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(response.getBody().in()));

                try {
                    String inputLine;

                    while ((inputLine = r.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }

                    String serverResponse=stringBuilder.toString();
                    UoloLogger.info("Tracking Presenter",serverResponse);

                    JSONObject jsonObject = new JSONObject(serverResponse);
                    // The reply is saved for the current user and selectedDate before being
                    // re-read, so the repository is the single source for the lists below.
                    SubscribedRouteUtils.saveSubscribedRoutes(jsonObject, userId, selectedDate, context);

                    // Two separate reads are made: one is sorted, and the other keeps the raw
                    // count used to tell whether any route exists for the date.
                    List<Route> tempRouteList = sortRoutes((ArrayList<Route>) routesRepository.getRoutes(selectedDate, userId));
                    List<Route> routelist = (ArrayList<Route>) routesRepository.getRoutes(selectedDate, userId);



                    // An empty raw list means nothing is subscribed for the date. A non-empty raw
                    // list with a null sorted result shows "No live tracking". Every branch here
                    // returns, so the server-error message below is reached only after an
                    // exception.
                    if(routelist.size()!=0) {
                        if (tempRouteList != null && tempRouteList.size() != 0) {
                            // sortRoutes is called again here and refills the same shared list
                            // that tempRouteList refers to, so both names point to the same sorted
                            // content.
                            routeUpdateCallBack.onRoutesReceived(sortRoutes(routelist), selectedDate);
                            return;
                        } else {
                            view.hideMapView();
                            view.setMessageText("No live tracking");
                            view.showMessageView();
                            return;
                        }
                    }else{
                        view.hideMapView();
                        view.setMessageText("No Routes subscribed");
                        view.showMessageView();
                        return;
                    }
                } catch (IOException e) {
                    UoloLogger.logException("Tracking Presenter", "IOException", e);
                }
                catch (JSONException e) {
                    UoloLogger.logException("Tracking Presenter", "JSONException", e);
                }
            }
            catch (IOException e) {
                UoloLogger.logException("Tracking Presenter", "IOException", e);
            }
            // Reached only when reading or parsing the body threw; the user sees the generic
            // server message.
            showServerError();

        }


        @Override
        public void failure(RetrofitError error) {
                UoloLogger.error("Tracking Presenter","failure");
                UoloLogger.error("Tracking Presenter", String.valueOf(error));
                UoloLogger.info("Tracking Presenter",error.getUrl());
            UoloLogger.info("Tracking Presenter","kind " +error.getKind().toString());
            if(error.getSuccessType()!=null){
                UoloLogger.info("Tracking Presenter","successType :"+error.getSuccessType().toString());
            }
            else{
                UoloLogger.error("Tracking Presenter","successType is null");
            }
            if(error.getResponse()!=null){
                UoloLogger.info("Tracking Presenter","error status: "+error.getResponse().getStatus());
                UoloLogger.info("Tracking Presenter","error reason: "+error.getResponse().getReason());
                error.getResponse().getStatus();
            }
            else{
                UoloLogger.error("Tracking Presenter", "response is null");

            }
            view.hideMapView();
            view.setMessageText("Unable to connect to server");
            view.showMessageView();
            showServerError();

        }
    };


    /**
     * Only keeps the view and context; repositories, user data and the API client come from
     * initialize.
     */
    public TrackingPresenterImpl(TrackingView view, Context context) {
        this.view = view;
        this.context = context;

    }

    @Override
    public void initialize() {
        routesRepository = new RoutesRepository(context);
        userRepository = new UserRepository(context);
        userId = CommonMethod.getStringPreference(context, "loggedInUserId", "");
        today = new Date();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = dateFormat.format(today);
        // Without a stored user the token stays null, which makes loadRoutes a no-op for this
        // session.
        if (userRepository.userExists(userId)) {
            user = userRepository.getUserById(userId);
            authToken = user.authtoken;

        }
        routes = new ArrayList<>();
        coordinates = new ArrayList<>();
        coordinatesRepository = new TrackingCoordinatesRepository(context);

        routeApi= ServiceGenerator.createService(RouteApi.class, "https://tracking.example/");


    }


    /**
     * Decides where the routes for a date come from. If the repository has none, it fetches them
     * from the server, and the result arrives in subscribedRoutesCallback. If the repository has
     * them, they are sorted and shown at once through view.showRoutes rather than the callback.
     */
    public void loadRoutes(RouteUpdateCallBack routeUpdateCallBack, String date) {

        // Both fields are stored before any request so that the asynchronous callback reads the
        // values of this call.
        this.routeUpdateCallBack = routeUpdateCallBack;
        this.selectedDate=date;

        // Needs a non-empty user id and a non-empty token; otherwise the method returns without
        // changing the view.
        if (!userId.equals("") && authToken != null && !authToken.equals("")) {
            if (!routesRepository.routeExists(date, userId)) {
                if (CommonMethod.isNetworkAvailable(context)) {
                    UoloLogger.info("Tracking Presenter",date + "  " + userId);
                    String routeParams = SubscribedRouteUtils.getRequestParams();
                   // Sends the request with the "getsubscribedroutes" action; the reply or the
                   // error goes to subscribedRoutesCallback.
                   routeApi.getRoute("getsubscribedroutes", userId, authToken, routeParams, subscribedRoutesCallback);
                }else {
                    CommonMethod.showNoInternetMessage(context);
                    view.hideMapView();
                    view.setMessageText("No Internet Connection");
                    view.showMessageView();
                }
            } else {
                // Cached path: as in the callback, one read is sorted for display and one raw read
                // gives the count used to pick the message.
                List<Route> tempList = (ArrayList<Route>) sortRoutes(routesRepository.getRoutes(date, userId));
                List<Route> routeList = (ArrayList<Route>) routesRepository.getRoutes(date, userId);
                if (tempList.size() != 0) {
                    view.showRoutes(tempList, date);
                } else if (tempList.size() == 0 && routeList.size() != 0) {
                    view.hideMapView();
                    view.setMessageText("No live tracking");
                    view.showMessageView();
                } else {
                    view.hideMapView();
                    view.setMessageText("No Routes subscribed");
                    view.showMessageView();
                }

            }

        }
    }

    /**
     * Returns the stored routes of the logged-in user for the given date, using the userId read in
     * initialize.
     */
    public List<Route>getRoutesForDate(String date){
       return (ArrayList<Route>)routesRepository.getRoutes(date,userId);
    }

    @Override
    public void startTracking(MapUpadateCallBack mapUpadateCallBack,String selectedDate) {
        List<Route> routeList = sortRoutes(getRoutesForDate(selectedDate));
        // sortRoutes returns null for an empty list, so this turns "no routes" into an empty list
        // for the size checks below.
        if (routeList == null) {
            routeList = new ArrayList<>();
        }
        if(selectedDate.equals(currentDate)){

        // With two routes, sortRoutes has put the earlier start first, unless both start at the
        // same time, in which case the stored order stays.
        if (routeList.size() == 2) {
            firstRoute = routeList.get(0);
            secondRoute = routeList.get(1);

            Calendar startTime1Calendar = null;
            Calendar startTime2Calendar = null;
            Calendar endTime1Calendar = null;
            Calendar endTime2Calendar = null;
            Calendar systemTimeCalendar = null;
            Date startTime1Date = null;
            Date startTime2Date = null;
            Date endTime1Date = null;

            Date endTime2Date = null;
            Date systemTime = null;
            startTime1Calendar = Calendar.getInstance();
            startTime2Calendar = Calendar.getInstance();
            endTime1Calendar = Calendar.getInstance();
            endTime2Calendar = Calendar.getInstance();
            systemTimeCalendar = Calendar.getInstance();



            String startTime1 = firstRoute.getStartTime();
            String startTime2 = secondRoute.getStartTime();
            String endTime1 = firstRoute.getEndTime();
            String endTime2 = secondRoute.getEndTime();

            // Every time string, including the current time, is parsed with this same HH:mm:ss
            // pattern, so all resulting Dates share one base day and compare by time of day only.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String currentTime = formatter.format(new Date());

            try {
                startTime1Date = formatter.parse(startTime1);
                startTime2Date = formatter.parse(startTime2);
                endTime1Date = formatter.parse(endTime1);
                endTime2Date = formatter.parse(endTime2);
                systemTime = formatter.parse(currentTime);
            } catch (ParseException e) {

                UoloLogger.logException("Tracking Presenter", "ParseException", e);
            }


            systemTimeCalendar.setTime(systemTime);
            startTime1Calendar.setTime(startTime1Date);
            startTime2Calendar.setTime(startTime2Date);
            endTime1Calendar.setTime(endTime1Date);
            endTime2Calendar.setTime(endTime2Date);


            // Case one, strictly inside the first route's window. after and before are strict, so
            // a current time equal to a start or end boundary matches none of the four cases and
            // falls to the "starts at" message. Example: first route 07:30:00 to 08:30:00 and now
            // 08:00:00 track the first route.
            if (systemTimeCalendar.after(startTime1Calendar) && systemTimeCalendar.before(endTime1Calendar)) {

                if (CommonMethod.isNetworkAvailable(context)) {

                    // A running thread is stopped before it is replaced, so at most one thread
                    // polls at a time. A thread that is not running is simply dropped without a
                    // stop call.
                    if (liveTrackingThread != null) {
                        if (liveTrackingThread.isRunning()) {
                            liveTrackingThread.stopRunning();
                            liveTrackingThread = null;
                        }
                    }
                        liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, firstRoute);

                        if (getLiveTrackingThread() != null) {
                            if (!getLiveTrackingThread().isRunning()) {
                                getLiveTrackingThread().start();

                            }
                        }
                    }else {

                        CommonMethod.showNoInternetMessage(context);
                        view.setMessageText("No Internet Connection");
                        view.showMessageView();
                        view.hideMapView();
                }


                    return;
            }

            // Case two, strictly inside the second route's window, which makes the second route
            // the one tracked.
            if (systemTimeCalendar.after(startTime2Calendar) && systemTimeCalendar.before(endTime2Calendar)) {

                if (CommonMethod.isNetworkAvailable(context)) {

                    if (liveTrackingThread != null) {
                        if (liveTrackingThread.isRunning()) {
                            liveTrackingThread.stopRunning();
                            liveTrackingThread = null;
                        }
                    }
                    liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, secondRoute);

                    if (getLiveTrackingThread() != null) {
                        if (!getLiveTrackingThread().isRunning()) {
                            getLiveTrackingThread().start();

                        }
                    }

                } else {
                    CommonMethod.showNoInternetMessage(context);
                    view.setMessageText("No Internet Connection");
                    view.showMessageView();
                    view.hideMapView();
                }


                return;

            }

            // Case three, between the end of the first route and the start of the second. Example:
            // routes 07:30:00 to 08:30:00 and 14:00:00 to 15:00:00 with now 10:00:00 keep tracking
            // the first route.
            if (systemTimeCalendar.after(endTime1Calendar) && systemTimeCalendar.before(startTime2Calendar)) {

                if (CommonMethod.isNetworkAvailable(context)) {

                    if (liveTrackingThread != null) {
                        if (liveTrackingThread.isRunning()) {
                            liveTrackingThread.stopRunning();
                            liveTrackingThread = null;
                        }

                    }
                    liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, firstRoute);

                    if (getLiveTrackingThread() != null) {
                        if (!getLiveTrackingThread().isRunning()) {
                            getLiveTrackingThread().start();

                        }
                    }

                } else {
                    CommonMethod.showNoInternetMessage(context);
                    view.setMessageText("No Internet Connection");
                    view.showMessageView();
                    view.hideMapView();
                }
                return;

            }

            // Case four, after the second route ends, tracks the second route for the rest of the
            // day.
            if (systemTimeCalendar.after(endTime2Calendar)) {

                if (CommonMethod.isNetworkAvailable(context)) {

                    if (liveTrackingThread != null) {
                        if (liveTrackingThread.isRunning()) {
                            liveTrackingThread.stopRunning();
                            liveTrackingThread = null;
                        }

                    }
                    liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, secondRoute);

                    if (getLiveTrackingThread() != null) {
                        if (!getLiveTrackingThread().isRunning()) {
                            getLiveTrackingThread().start();

                        }
                    }

                } else {
                    CommonMethod.showNoInternetMessage(context);
                    view.setMessageText("No Internet Connection");
                    view.showMessageView();
                    view.hideMapView();
                }


                return;

            }
            else {
                // Before the first start, or on an exact boundary. substring(0,5) keeps the HH:mm
                // part, so a start of 07:30:00 is shown as "07:30".
                view.hideMapView();
                String startTime=routeList.get(0).getStartTime();
                view.setMessageText("Bus route starts at   "+startTime.substring(0,5));
                view.showMessageView();
            }



        }


        else if (routeList.size() == 1) {

            Calendar startTimeCalendar = null;
            Calendar endTimeCalendar = null;
            Calendar systemTimeCalendar = null;
            Date startTimeDate = null;
            Date endTimeDate = null;
            Date systemTime = null;
            startTimeCalendar = Calendar.getInstance();
            endTimeCalendar = Calendar.getInstance();
            systemTimeCalendar = Calendar.getInstance();
            Date midDayDate = null;
            Calendar midDayCalendar = Calendar.getInstance();

            SimpleDateFormat formatter = null;

            String startTime = routeList.get(0).getStartTime();
            String endTime = routeList.get(0).getEndTime();
            formatter = new SimpleDateFormat("HH:mm:ss");
            String currentTime = formatter.format(new Date());

            try {
                startTimeDate = formatter.parse(startTime);
                endTimeDate = formatter.parse(endTime);
                systemTime = formatter.parse(currentTime);
                midDayDate = formatter.parse("12:00:00");

            } catch (ParseException e) {
                UoloLogger.logException("Tracking Presenter", "ParseException", e);
            }

            midDayCalendar.setTime(midDayDate);
            startTimeCalendar.setTime(startTimeDate);
            systemTimeCalendar.setTime(systemTime);
            endTimeCalendar.setTime(endTimeDate);
            Route routeObject=routeList.get(0);

            // Morning route
            if (startTimeCalendar.before(midDayCalendar)) {

                // Inside the window or after its end, the route is tracked. Without a network only
                // the no-internet message appears here, and the view is left unchanged, unlike the
                // two-route case.
                if (systemTimeCalendar.after(startTimeCalendar) && systemTimeCalendar.before(endTimeCalendar)) {

                    if (CommonMethod.isNetworkAvailable(context)) {

                        if (liveTrackingThread != null) {
                            if (liveTrackingThread.isRunning()) {
                                liveTrackingThread.stopRunning();
                                liveTrackingThread = null;
                            }
                        }
                        liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, routeList.get(0));

                        if (getLiveTrackingThread() != null) {
                            if (!getLiveTrackingThread().isRunning()) {
                                getLiveTrackingThread().start();

                            }
                        }

                    } else {
                        CommonMethod.showNoInternetMessage(context);
                    }

                }
                else if (systemTimeCalendar.after(endTimeCalendar)) {

                    if (CommonMethod.isNetworkAvailable(context)) {

                        if (liveTrackingThread != null) {
                            if (liveTrackingThread.isRunning()) {
                                liveTrackingThread.stopRunning();
                                liveTrackingThread = null;
                            }
                        }
                        liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, routeList.get(0));

                        if (getLiveTrackingThread() != null) {
                            if (!getLiveTrackingThread().isRunning()) {
                                getLiveTrackingThread().start();

                            }
                        }
                    } else {
                        CommonMethod.showNoInternetMessage(context);
                    }

                }


                else {
                    view.hideMapView();
                    String startTime1=routeList.get(0).getStartTime();
                    view.setMessageText("Bus route starts at   "+startTime1.substring(0,5));
                    view.showMessageView();

                }
            }

            // Afternoon route
            if (!startTimeCalendar.before(midDayCalendar)) {


                if (systemTimeCalendar.after(startTimeCalendar) && systemTimeCalendar.before(endTimeCalendar)) {

                    if (CommonMethod.isNetworkAvailable(context)) {

                        if (liveTrackingThread != null) {
                            if (liveTrackingThread.isRunning()) {
                                liveTrackingThread.stopRunning();
                                liveTrackingThread = null;
                            }
                        }
                        liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, routeList.get(0));

                        if (getLiveTrackingThread() != null) {
                            if (!getLiveTrackingThread().isRunning()) {
                                getLiveTrackingThread().start();

                            }
                        }

                    }else {
                        CommonMethod.showNoInternetMessage(context);
                    }


                }
                else if (systemTimeCalendar.after(endTimeCalendar)) {

                    if (CommonMethod.isNetworkAvailable(context)) {

                        if (liveTrackingThread != null) {
                            if (liveTrackingThread.isRunning()) {
                                liveTrackingThread.stopRunning();
                                liveTrackingThread = null;
                            }
                        }
                        liveTrackingThread = new LiveTrackingThread(context, mapUpadateCallBack, userId, authToken, routeList.get(0));

                        if (getLiveTrackingThread() != null) {
                            if (!getLiveTrackingThread().isRunning()) {
                                getLiveTrackingThread().start();

                            }
                        }
                    } else {
                        CommonMethod.showNoInternetMessage(context);
                    }


                }

                else {
                    view.hideMapView();
                    String startTime1=routeList.get(0).getStartTime();
                    view.setMessageText("Bus route starts at   "+startTime1.substring(0,5));
                    view.showMessageView();
                }

            }


            return;

        }

        else if (routeList.size() == 0) {
        }
    }
        else {
        // For any date other than today the map is hidden and the message view is shown with
        // whatever text it already holds.
        view.hideMapView();
        view.showMessageView();
        }
    }

    // Returns 1 if the first route starts earlier, 2 if later, 3 if equal, 0 otherwise
    public int compareRouteTimes(List<Route> routeList){
        if(routeList.size()!=0){

            UoloLogger.info("Tracking Presenter","Inside Display Map , Inside Route List");
            Calendar startTimeCalendar1=null;
            Calendar startTimeCalendar2=null;
            // now is set from the current time below, but only the two start times decide the
            // return value.
            Calendar now=null;

            startTimeCalendar1=Calendar.getInstance();
            startTimeCalendar2=Calendar.getInstance();
            now = Calendar.getInstance();

            String startTime1=routeList.get(0).getStartTime();
            String startTime2=routeList.get(1).getStartTime();

            Date startTimeDate1=null;
            Date startTimeDate2=null;
            Date systemTime=null;
            SimpleDateFormat formatter=null;
            formatter= new SimpleDateFormat("HH:mm:ss");
            String currentTime = formatter.format(new Date());

            try {

                startTimeDate1=formatter.parse(startTime1);
                startTimeDate2=formatter.parse(startTime2);
                systemTime=formatter.parse(currentTime);
            } catch (ParseException e) {
                UoloLogger.logException("Tracking Presenter", "ParseException", e);
            }

            now.setTime(systemTime);

            startTimeCalendar1.setTime(startTimeDate1);
            startTimeCalendar2.setTime(startTimeDate2);

            if(startTimeCalendar1.before(startTimeCalendar2)){
                return 1;
            }
            else if(startTimeCalendar1.after(startTimeCalendar2)){
                return 2;
            }
            else if(startTimeCalendar1.equals(startTimeCalendar2)){
                return 3;
            }
        }
        return 0;
    }


    /**
     * Orders a list of one or two routes by start time into the shared routes list and returns
     * that list. An empty input returns null, and both callers check for that case. Example:
     * starts 14:00:00 then 07:30:00 make compareRouteTimes return 2, so the output order is
     * 07:30:00 then 14:00:00.
     */
    public List<Route> sortRoutes(List<Route> routeList){

        if(!routeList.isEmpty()){

            if(routeList.size()==1){
                routes.clear();
                routes.add(routeList.get(0));
            }
            else if(routeList.size()==2){

                // Any result other than 2, including equal start times, keeps the input order.
                if(compareRouteTimes(routeList)!= 2){
                    routes.clear();
                    routes.add(routeList.get(0));
                    routes.add(routeList.get(1));
                }

                else if((compareRouteTimes(routeList)== 2)){
                    routes.clear();
                    routes.add(routeList.get(1));
                    routes.add(routeList.get(0));
                }

            }
            return routes;
        }

        return null;
    }

    @Override
    public void loadMap(RouteUpdateCallBack routeUpdateCallBack,MapUpadateCallBack mapUpdateCallBack){

          String date=view.getSelectedDate();
          view.hideMapView();
          view.setMessageText("Loading Map...");
          view.showMessageView();

        UoloLogger.info("Tracking Presenter",date+"  "+currentDate);

        if(date.equals(currentDate)) {
            view.setMessageText("Loading Map...");
            view.showMessageView();
            loadRoutes(routeUpdateCallBack, date);
        }
        else{
            view.hideMapView();
            view.setMessageText("No Live tracking for selected date.");
            view.showMessageView();
            return;
        }
    }

    /**
     * Shows the generic server message through CommonMethod; used after a parse or read failure
     * and after a request failure.
     */
    private void showServerError(){
        CommonMethod.showMessage(context,"Unable to connect to server");
    }


    @Override
    public void stopTracking() {
        if (liveTrackingThread != null) {
            if (liveTrackingThread.isRunning()) {
                liveTrackingThread.stopRunning();
                liveTrackingThread = null;
            }
        }
    }
    /**
     * Returns the current tracking thread, or null before the first start or after stopTracking
     * cleared it.
     */
    public LiveTrackingThread getLiveTrackingThread(){

        return liveTrackingThread;
    }

}
