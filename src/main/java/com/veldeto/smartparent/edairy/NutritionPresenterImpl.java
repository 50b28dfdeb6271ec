/*
 * Loads a student's meals for one date, either from local repositories or through a REST request,
 * and draws them into the view's container. initialize must run first: it reads the student id and
 * user from preferences, builds the repositories, date format, main-thread Handler and an HTTP
 * client running on a cached thread pool, and resolves the student. loadNutrition and
 * fetchFromServer use compareWithToday to decide between drawing stored data and sending a
 * request. A successful response is parsed on the main thread, saved on a new thread, and then
 * updateRunnable, posted through the handler, calls the stored callback, which leads the fragment
 * back to showNutritionForDate. release cancels the pending runnable, shuts the pool down and sets
 * destroyed so late responses are ignored.
 */
package com.veldeto.smartparent.edairy;

import android.content.Context;
import android.os.Handler;

import com.veldeto.smartparent.api.NutritionApi;
import com.veldeto.smartparent.callback.EDairyCallback;
import com.veldeto.smartparent.utils.CommonMethod;
import com.veldeto.smartparent.utils.NutritionUtils;
import com.drarobex.notes.commons.database.Data.AttendancesRepository;
import com.drarobex.notes.commons.database.Data.FoodsRepository;
import com.drarobex.notes.commons.database.Data.MealsRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Food;
import com.drarobex.notes.commons.database.model.Meal;
import com.drarobex.notes.commons.database.model.Nutrition;
import com.drarobex.notes.commons.database.model.Student;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Response;

public class NutritionPresenterImpl implements NutritionPresenter {
    Context context;
    /**
     * Holds the callback from the most recent loadNutrition or fetchFromServer call;
     * updateRunnable invokes this one only.
     */
    EDairyCallback callback;

    NutritionFragmentView view;
    private Student student;
    private User user;
    private UserRepository userRepository;
    private StudentRepository studentRepository;
    private MealsRepository mealsRepository;
    private FoodsRepository foodsRepository;
    private List<Meal> meals;
    private List<Food> foods;
    private Handler handler;

    private ExecutorService executor;
    NutritionApi api;

    private SimpleDateFormat dateFormat;
    private String todayString;
    /**
     * The yyyy-MM-dd date read from view.getStudentId at each load or fetch.
     */
    private String selectedDate;
    /**
     * Maps a meal name to its foods. Meals sharing a name overwrite each other, and drawing
     * follows HashMap order rather than meal order.
     */
    private HashMap<String, List<Nutrition>> mealNutritionMap;

    /**
     * A value of 0 means no student id is stored, and loadStudent then falls back to the user's
     * child list.
     */
    private int studentId;
    private Date today;
    private String userId;
    private String authToken;

    Date startDate = null;
    Date endDate = null;
    Date minDate = null;
    Date maxDate = null;
    private NutritionView nutritionView;

    // True once NutritionFragment is destroyed
    private boolean destroyed = false;

    /**
     * Constructor
     *
     * @param view NutritionFragmentView
     */
    public NutritionPresenterImpl(NutritionFragmentView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void initialize() {

        // A missing preference gives "0" and therefore 0. A non-numeric stored value makes
        // parseInt throw NumberFormatException.
        studentId = Integer.parseInt(CommonMethod.getPreference(context, "studentId", "0"));
        userId = CommonMethod.getPreference(context, "loggedInUserId", "");
        mealsRepository = new MealsRepository(context);
        meals = new ArrayList<>();
        foodsRepository = new FoodsRepository(context);
        userRepository = new UserRepository(context);
        studentRepository = new StudentRepository(context);
        // The token is read only when the user is stored; otherwise authToken stays null and is
        // sent as null.
        if (userRepository.userExists(userId)) {
            user = userRepository.getUserById(userId);
            authToken = user.authtoken;
        }

        mealNutritionMap = new HashMap<>();
        today = new Date();
        // todayString is fixed here, so "today" remains the day initialize ran until it runs
        // again.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayString = dateFormat.format(today);

        // The Handler binds to the looper of the calling thread, which is the main thread via
        // onCreateView, so updateRunnable runs there.
        handler = new Handler();

        loadStudent();


        RestAdapter.Builder builder = new RestAdapter.Builder();

        builder = builder.setEndpoint("https://app.school.example/");

        executor = Executors.newCachedThreadPool();
        // Requests run on the pool and Retrofit callbacks are delivered through
        // MainThreadExecutor, so responseCallback may touch views. Keeping the pool lets release
        // stop it.
        builder.setExecutors(executor, new MainThreadExecutor());

        api = builder.build().create(NutritionApi.class);

    }

    @Override
    public void release() {

        if (handler != null) {
            // Removing a queued updateRunnable keeps the callback from firing after release.
            handler.removeCallbacks(updateRunnable);
        }

        if (executor != null) {
            UoloLogger.info("Nutrition Presenter ", "remove retrofit calls");
            // shutdownNow interrupts running requests and hands back queued ones without running
            // them; the list is only logged. The pool cannot be restarted, so only a new
            // initialize restores requests.
            List<Runnable> queuedRunnables = executor.shutdownNow();
            if (queuedRunnables != null) {
                UoloLogger.info("Nutrition Presenter ", "pending runnables: " + queuedRunnables.size());
            } else {
                UoloLogger.info("Nutrition Presenter ", "no pending runnables");
            }
        }
        destroyed = true;

    }

    @Override
    public void refreshNutrition(EDairyCallback callback) {

        // Unlike loadNutrition, this re-reads preferences and the user, so a change of student or
        // login takes effect. A missing user gives a null token.
        studentId = Integer.parseInt(CommonMethod.getPreference(context, "studentId", "0"));
        userId = CommonMethod.getPreference(context, "loggedInUserId", "");
        user = userRepository.getUserById(userId);
        authToken = user != null ? user.authtoken : null;

        loadStudent();
        loadNutrition(callback);
    }

    public void loadStudent() {

        // With no stored id, the student comes from the first entry of the user's child_list JSON
        // array, so ["12","15"] loads student "12".
        if (studentId == 0) {
            // Get Student id for logged in user
            if (user == null || user.child_list == null) {
                // Without a user or child list the view is told there is no student, and student
                // keeps its previous value.
                view.onNoStudent();
            } else {
                List<String> vec = new ArrayList<>();
                JSONArray json = null;
                try {
                    json = new JSONArray(user.child_list);
                    UoloLogger.info("Nutrition Presenter ", json.toString());
                    // Only the first child is used
                    for (int i = 0; i < 1; i++) {
                        // An empty array makes getString(0) throw; this is logged, vec stays empty
                        // and student is left unchanged.
                        try {
                            vec.add(json.getString(i));
                        } catch (JSONException e) {
                            UoloLogger.logException("Nutrition Presenter ", "JSONException", e);
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.logException("Nutrition Presenter ", "JSONException", e);
                }
                // vec holds at most one id, so this lookup runs zero or one time.
                for (int i = 0; i < vec.size(); i++)
                    student = studentRepository.getStudentById(vec.get(i));
            }

        } else {
            student = studentRepository.getStudentById(Integer.toString(studentId));
        }

    }


    @Override
    public void loadNutrition(EDairyCallback callback) {

        this.callback = callback;
        selectedDate = view.getStudentId();

        mealNutritionMap.clear();

        // Without a student nothing is drawn and the callback is not called.
        if (student == null || student.pid == null) {
            view.onNoStudent();
            return;
        }

        // The cases are: a past date with local food is drawn from storage, and a future date is
        // drawn without a request. Today is always requested when online, and a past date without
        // local food is requested too. When offline, a no-network notice appears and whatever is
        // stored is drawn.
        if ((compareWithToday(selectedDate) == 1) &&
                foodsRepository.hasFoodAtTime(selectedDate, student.pid)) {
            // If Nutrition data for the day is available on local storage
            view.showNutrition(selectedDate);
        } else if (compareWithToday(selectedDate) == 3)

        {

            view.showNutrition(selectedDate);

        } else if (compareWithToday(selectedDate) == 2) {
            // Today's data is always requested from the server
            if (CommonMethod.isNetworkAvailable(context)) {
                // The progress dialog stays up until responseCallback hides it on success or
                // failure.
                String stringRequest = NutritionUtils.createRequest(student.pid, selectedDate).toString();
                view.showProgress();

                // The reply goes to responseCallback, whose success path eventually reaches the
                // stored callback through updateRunnable.
                api.getNtrition("mealrecord", userId, authToken, stringRequest, responseCallback);

            } else {
                CommonMethod.showNoNetwork(context);
                view.showNutrition(selectedDate);
            }
        } else if ((compareWithToday(selectedDate) == 1) && !foodsRepository.hasFoodAtTime(selectedDate, student.pid)) {
            if (CommonMethod.isNetworkAvailable(context)) {
                String stringRequest = NutritionUtils.createRequest(student.pid, selectedDate).toString();
                view.showProgress();
                api.getNtrition("mealrecord", userId, authToken, stringRequest, responseCallback);

            } else {
                CommonMethod.showNoNetwork(context);
                view.showNutrition(selectedDate);
            }


        }

    }


    /**
     * Returns 1 if the picked date is before today, 2 if it is today and 3 otherwise.
     */
    public int compareWithToday(String pickedDate) {

        Date date = null;
        Date pickedDay = null;
        Calendar cal2 = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();


        try {
            // Both strings are parsed with the same format, giving local midnight. This lets
            // Calendar.equals match a picked date against today, with both Calendars built by
            // getInstance. For example, the day before today returns 1.
            date = dateFormat.parse(todayString);
            pickedDay = dateFormat.parse(pickedDate);
        } catch (ParseException e) {
            UoloLogger.logException("Nutrition Presenter ", "ParseException", e);
        }

        cal2.setTime(date);
        cal1.setTime(pickedDay);
        // Checking before first means equals only decides between today (2) and a later date (3).
        if (cal1.before(cal2))
            return 1;

        if (cal1.equals(cal2))
            return 2;

        return 3;


    }

    /**
     * Skips the callback after release. It passes selectedDate as it stands when it runs, not the
     * date captured for the save.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            callback.onDataReceived(selectedDate);

        }
    };

    /**
     * Declared with Callback<Response>, so both arguments to success are the raw HTTP response.
     */
    Callback<Response> responseCallback = new Callback<Response>() {

        @Override
        public void success(Response response, Response response2) {
            handleResponse(response, response2);
        }

        public void handleResponse(Response response, Response response2) {
            UoloLogger.info("Nutrition Presenter ", "success");
            UoloLogger.info("Nutrition Presenter ", String.valueOf(response.getBody()));

            // A reply that arrives after release must not touch the view.
            if (destroyed) {
                UoloLogger.error("Nutrition Presenter ", "fragment is destroyed. return");
                return;
            }

            BufferedReader reader;
            StringBuilder builder = new StringBuilder();
            // Progress and the spinner are stopped before parsing, so both close whether or not
            // the body parses.
            view.hideProgress();
            view.getSwipeRefresh().setRefreshing(false);
            try {
                // The body is joined line by line without separators, which leaves JSON content
                // intact.
                reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    final String jsonString = builder.toString();
                    UoloLogger.info("Nutrition Presenter ", jsonString);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Parsing happens here on the main thread; only the save moves to a background
                    // thread.
                    processNutritionAsync(jsonObject);
                    return;//avoid the connection error message!
                } catch (IOException e) {
                    UoloLogger.logException("Nutrition Presenter ", "IOException", e);
                } catch (JSONException e) {
                    UoloLogger.logException("Nutrition Presenter ", "JSONException", e);
                }

            } catch (IOException e) {
                UoloLogger.logException("Nutrition Presenter ", "IOException", e);
            }
            // Any read or parse failure shows the message, and the callback is not called, so the
            // screen is not redrawn.
            showConnectionError();
        }

        @Override
        public void failure(RetrofitError error) {



            UoloLogger.error("Nutrition Presenter ", "failure");
            UoloLogger.error("Nutrition Presenter ", String.valueOf(error));

            if (destroyed) {
                UoloLogger.error("Nutrition Presenter ", "fragment is destroyed. return");
                return;
            }
            view.hideProgress();
            view.getSwipeRefresh().setRefreshing(false);

            UoloLogger.info("Nutrition Presenter ", error.getUrl());
            UoloLogger.info("Nutrition Presenter ", "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info("Nutrition Presenter ", "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error("Nutrition Presenter ", "successType is null");
            }

            if (error.getResponse() != null) {
                UoloLogger.info("Nutrition Presenter ", "error status: " + error.getResponse().getStatus());
                UoloLogger.info("Nutrition Presenter ", "error reason: " + error.getResponse().getReason());
                error.getResponse().getStatus();
            } else {
                UoloLogger.error("Nutrition Presenter ", "response is null");
            }
        }
    };

    @Override
    public void fetchFromServer(EDairyCallback callback) {
        this.callback = callback;

        selectedDate = view.getStudentId();

        mealNutritionMap.clear();

        if (student == null || student.pid == null) {
            view.onNoStudent();
            return;
        }


        if (compareWithToday(selectedDate) == 2) {
            if (CommonMethod.isNetworkAvailable(context)) {
                String stringRequest = NutritionUtils.createRequest(student.pid, selectedDate).toString();
                api.getNtrition("mealrecord", userId, authToken, stringRequest, responseCallback);
            } else {
                CommonMethod.showNoNetwork(context);
                view.showNutrition(selectedDate);
                view.getSwipeRefresh().setRefreshing(false);
            }
        } else {
            view.showNutrition(selectedDate);
            view.getSwipeRefresh().setRefreshing(false);
        }
    }

    @Override
    public void showNutritionForDate(String pickedDate) {
        Date date = null;
        Date pickedDay = null;

        mealNutritionMap.clear();

        if (student == null || student.pid == null) {
            view.onNoStudent();
            return;
        }

        // With stored food, one NutritionView is built per meal that has foods. Meals with no
        // foods are skipped.
        if (foodsRepository.hasFoodAtTime(pickedDate, student.pid)) { // If Nutrition data for the day is available on local storage
            meals.clear();
            // The student pid must be numeric for parseInt, and the repository must return an
            // ArrayList for this cast.
            meals = (ArrayList) mealsRepository.getMeals(Integer.parseInt(student.pid), pickedDate);

            if (!meals.isEmpty()) {
                for (int i = 0; i < meals.size(); i++) {
                    String tempId = (meals.get(i).getMealId());
                    String tempName = (meals.get(i).getMealName());
                    String tempDate = (meals.get(i).getDate());
                    List<Nutrition> elements = new ArrayList<>();
                    // Foods are fetched per meal id for this student and date, then wrapped as
                    // Nutrition name, quantity and unit.
                    foods = (ArrayList) foodsRepository.getFoods(tempId, student.pid, pickedDate);
                    for (int j = 0; j < foods.size(); j++)
                        elements.add(new Nutrition(foods.get(j).getFoodName(), foods.get(j).getFoodQuantity(), foods.get(j).getQtyName()));
                    mealNutritionMap.put(meals.get(i).getMealName(), elements);
                }//close for loop

                if (mealNutritionMap.size() != 0) {

                    for (Map.Entry<String, List<Nutrition>> entry : mealNutritionMap.entrySet()) {
                        String key = entry.getKey().toString();
                        List<Nutrition> value = (ArrayList) entry.getValue();

                        if (!value.isEmpty()) {
                            nutritionView = new NutritionView(context, key, value);
                            view.getContainer().addView(nutritionView);
                        }

                    }
                } //close if-condition(mealNutritionMap.size)not empty


            }// close if-condition(meals) not empty

        } else {

            Calendar cal2 = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();

            try {
                date = dateFormat.parse(todayString);
                pickedDay = dateFormat.parse(pickedDate);
            } catch (ParseException e) {
                UoloLogger.logException("Nutrition Presenter ", "ParseException", e);
            }

            cal2.setTime(date);
            cal1.setTime(pickedDay);

            AttendancesRepository attendancesRepository = new AttendancesRepository(context);

            // The placeholder rows use quantity 0.0 and an empty unit, so the adapter shows them
            // in message style. Any day other than today gets "No Data Exist...", and today gets
            // "Yet To Receive Data...".
            if (cal1.before(cal2) || cal1.after(cal2)) {
                List<Nutrition> elements = new ArrayList<>();
                elements.add(new Nutrition("No Data Exist...", 0.0, ""));
                nutritionView = new NutritionView(context, "", elements);
                view.getContainer().addView(nutritionView);

            } else if (cal1.equals(cal2)) {
                List<Nutrition> elements = new ArrayList<>();
                elements.add(new Nutrition("Yet To Receive Data...", 0.0, ""));
                nutritionView = new NutritionView(context, "", elements);
                view.getContainer().addView(nutritionView);
            }
        }

    }

    /**
     * Alerts the end user on receiving the invalid response
     */
    private void showConnectionError() {
        // Used only when a successful HTTP reply cannot be read or parsed.
        CommonMethod.showMessage(context, "Unable to connect to server");
    }

    private void processNutritionAsync(final JSONObject json) {

        // The date is captured now so the save uses the date this response was for, even if
        // selectedDate changes before the thread runs.
        final String date = selectedDate;
        // A plain thread is used rather than the executor, so release does not stop a save already
        // started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (student == null || student.pid == null) {
                    // Even without a student, the handler post still lets the screen redraw.
                    handler.post(updateRunnable);
                    return;
                }
                NutritionUtils.saveNutrition(json, student.pid,
                        date, context);

                // updateRunnable is posted only after saveNutrition returns, so the redraw that
                // follows runs after the save.
                handler.post(updateRunnable);

            }
        }).start();
    }

}
