/*
 * Reads and writes the community feature's local state and builds the data it sends to and reads
 * from its server. Three lazily created repositories hold communities, attachments and templates
 * on the device, and a private preferences file holds sync timestamps, limits, a banner message
 * and a notification counter. The parse methods turn server JSON into model objects, and nested
 * objects are parsed by the matching single-item method. Parsing an attachment also stores it
 * locally. The build methods start from the login id and token pair and add request fields, and
 * the upload builders wrap that JSON with attachment files in a multipart body.
 */
package com.drarobex.notes.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.AttachmentRepository;
import com.drarobex.notes.commons.database.Data.CommunityRepository;
import com.drarobex.notes.commons.database.Data.CommunityTemplateRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.community.Attachment;
import com.drarobex.notes.commons.database.model.community.Community;
import com.drarobex.notes.commons.database.model.community.Template;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.community.models.Answer;
import com.drarobex.notes.community.models.AttachmentItem;
import com.drarobex.notes.community.models.Composer;
import com.drarobex.notes.community.models.Leader;
import com.drarobex.notes.community.models.Question;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

import retrofit.RestAdapter;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class CommunityUtils {
    /**
     * Maps each power-of-1000 threshold to its suffix letter; the TreeMap keeps the keys in
     * ascending order.
     */
    private static final NavigableMap<Long, String> compactSuffixes = new TreeMap<>();
    public static boolean initialized = false;
    /**
     * Created on first need by the matching init method and then shared by every later call; each
     * public method that reads a repository calls its init method first, except parseAttachment,
     * which falls back to the application context.
     */
    private static CommunityRepository communityRepository;
    private static AttachmentRepository attachmentRepository;
    private static CommunityTemplateRepository templateRepository;

    static {
        // Each key is 1000 times the previous one, from thousand (k) up to 10^18 (E), which still
        // fits in a long.
        compactSuffixes.put(1000L, "k");
        compactSuffixes.put(1000000L, "M");
        compactSuffixes.put(1000000000L, "G");
        compactSuffixes.put(1000000000000L, "T");
        compactSuffixes.put(1000000000000000L, "P");
        compactSuffixes.put(1000000000000000000L, "E");
    }

    /**
     * Public and cached: once getNotesApi has built it, every later call returns this same
     * instance.
     */
    public static NotesAPI notesApi;

    /**
     * Builds the Retrofit REST adapter and the NotesAPI proxy only on the first call, while the
     * field is null, and returns the cached proxy after that.
     */
    public static NotesAPI getNotesApi() {
        if (notesApi == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://app.community.example/")
                    .build();

            UoloLogger.info("CommunityDebugUtils", "https://app.community.example/");
            notesApi = restAdapter.create(NotesAPI.class);
        }
        return notesApi;
    }

    /**
     * Does nothing if a repository already exists, so the Context from the first caller is the one
     * the repository keeps.
     */
    public static void initCommunityRepository(Context context) {
        if (communityRepository == null) {
            communityRepository = new CommunityRepository(context);
        }
    }

    public static void initAttachmentRepository(Context context) {
        if (attachmentRepository == null) {
            attachmentRepository = new AttachmentRepository(context);
        }
    }

    public static void initTemplateRepository(Context context) {
        if (templateRepository == null) {
            templateRepository = new CommunityTemplateRepository(context);
        }
    }

    /**
     * Looks the attachment up in the local store only; parseAttachment is what puts attachments
     * there.
     */
    public static Attachment getAttachment(Context context, String attachmentId) {
        initAttachmentRepository(context);
        return attachmentRepository.findById(attachmentId);
    }

    /**
     * All community settings in this class live in one private preferences file, so clearPrefs
     * wipes every one of them at once.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("community_prefs",
                Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to storage before returning. After this call the sync timestamps go back to
     * "-1", the limits to 5 and the notification id to 11, because those are the defaults the
     * getters use.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns "-1" until a sync time has been stored, and buildSyncCommunitiesParams sends that
     * value as lastsyncts.
     */
    public static String getLastSyncTimeCommunities(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getString("lastsyncts_communities", "-1");
    }

    /**
     * Stored as a string, exactly as the caller passes it, and committed synchronously before the
     * log line.
     */
    public static void setLastSyncTimeCommunities(String timeInMillis, Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastsyncts_communities", timeInMillis);
        editor.commit();
        UoloLogger.info("CommunityDebugUtils", "Set Communities lastsyncts : " + timeInMillis);
    }

    /**
     * Falls back to 5 when no value has been stored; getSizeLimit below uses the same default.
     */
    public static int getAttachmentsLimit(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getInt("attachmentslimit", 5);
    }

    public static int getSizeLimit(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getInt("sizelimit", 5);
    }

    /**
     * Read back by getCommunityMessage, which returns "Discussion Forum" when nothing has been
     * stored.
     */
    public static void setCommunityMessage(String message, Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("community-msg", message);
        editor.commit();
        UoloLogger.info("CommunityDebugUtils", "Set Community Message : " + message);
    }

    public static String getCommunityMessage(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getString("community-msg", "Discussion Forum");

    }

    /**
     * Same scheme as the community sync time, under a separate key, so communities and templates
     * keep their own sync positions.
     */
    public static String getLastSyncTimeTemplates(Context context) {
        SharedPreferences preferences = getPrefs(context);
        return preferences.getString("lastsyncts_templates", "-1");
    }

    public static void setLastSyncTimeTemplates(String timeInMillis, Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastsyncts_templates", timeInMillis);
        editor.commit();
        UoloLogger.info("CommunityDebugUtils", "Set Templates lastsyncts : " + timeInMillis);
    }

    /**
     * Returns the dimension already converted to whole pixels for the current screen density.
     */
    public static int getTileFontSize(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(R.dimen.note_object_tile_font_size);
    }

    public static int getCommunityDimension(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(R.dimen.community_dimen_1dp);
    }

    /**
     * Parses each element in order with parseQuestion; every element must be a JSON object, or
     * getAsJsonObject throws. An empty array gives an empty list.
     */
    public static List<Question> parseQuestions(JsonArray questions) {
        List<Question> questionList = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            JsonObject questionJson = questions.get(i).getAsJsonObject();
            questionList.add(parseQuestion(questionJson));
        }

        return questionList;
    }

    /**
     * Fields read without a has() check (id, text, tags, status, the counts, replies, composer,
     * communities) must be present. A missing key makes get() return null, and the call chain then
     * throws, so one bad question fails the whole parseQuestions call.
     */
    public static Question parseQuestion(JsonObject questionJson) {
        Question question = new Question();

        question.setId(questionJson.get("id").getAsString());
        question.setText(questionJson.get("text").getAsString());
        question.setTags(questionJson.get("tags").getAsString());
        // capturetime is optional; when it is absent the setter is not called and the Question
        // keeps whatever its constructor set.
        if (questionJson.has("capturetime"))
            question.setCaptureTime(questionJson.get("capturetime").getAsString());

        // Each flag is true only when the key exists and its integer value is exactly 1. A missing
        // key, 0 or 2 all give false.
        if (questionJson.has("upvote") && questionJson.get("upvote").getAsInt() == 1)
            question.setUpvoted(true);
        else
            question.setUpvoted(false);

        if (questionJson.has("downvote") && questionJson.get("downvote").getAsInt() == 1)
            question.setDownvoted(true);
        else
            question.setDownvoted(false);

        if (questionJson.has("read") && questionJson.get("read").getAsInt() == 1)
            question.setRead(true);
        else
            question.setRead(false);

        if (questionJson.has("notify") && questionJson.get("notify").getAsInt() == 1)
            question.setNotify(true);
        else
            question.setNotify(false);

        if (questionJson.has("ismine") && questionJson.get("ismine").getAsInt() == 1)
            question.setMine(true);
        else
            question.setMine(false);

        if (questionJson.has("rejectmsg"))
            question.setRejectMessage(questionJson.get("rejectmsg").getAsString());

        // Parsing the attachment ids also stores each attachment locally, through parseAttachment.
        if (questionJson.has("attachments")) {
            question.setAttachmentIds(parseAttachmentIds(questionJson.getAsJsonArray("attachments")));
            UoloLogger.info("CommunityDebugUtils", "Attachments Size :: " + question.getAttachmentIds());
        }

        question.setStatus(questionJson.get("status").getAsInt());

        question.setUpvotes(questionJson.get("upvotes").getAsInt());
        question.setDownvotes(questionJson.get("downvotes").getAsInt());

        question.setReadCount(questionJson.get("readcount").getAsInt());
        question.setRepliesCount(questionJson.get("repliescount").getAsInt());

        // Nested replies are parsed fully here, so parsing one question also builds its answers,
        // their composers and any attachments.
        JsonArray repliesArray = questionJson.get("replies").getAsJsonArray();
        question.setReplies(parseAnswers(repliesArray));

        JsonObject composerJson = questionJson.get("composer").getAsJsonObject();
        question.setComposer(parseComposer(composerJson));

        JsonArray communitiesArray = questionJson.get("communities").getAsJsonArray();
        question.setCommunities(parseCommunities(communitiesArray));
        return question;
    }

    public static List<Answer> parseAnswers(JsonArray answersArray) {
        List<Answer> answerList = new ArrayList<>();
        for (int i = 0; i < answersArray.size(); i++) {
            JsonObject answerJson = answersArray.get(i).getAsJsonObject();
            answerList.add(parseAnswer(answerJson));
        }
        return answerList;
    }


    /**
     * Same layout as parseQuestion without tags, notify, readcount, repliescount, replies or
     * communities. id, text, status, upvotes, downvotes and composer are required.
     */
    public static Answer parseAnswer(JsonObject answerJson) {
        Answer answer = new Answer();
        answer.setId(answerJson.get("id").getAsString());
        answer.setText(answerJson.get("text").getAsString());
        if (answerJson.has("capturetime"))
            answer.setCaptureTime(answerJson.get("capturetime").getAsString());

        // As in parseQuestion, only a present value of 1 sets the flag, and anything else clears
        // it.
        if (answerJson.has("upvote") && answerJson.get("upvote").getAsInt() == 1)
            answer.setUpvoted(true);
        else
            answer.setUpvoted(false);

        if (answerJson.has("downvote") && answerJson.get("downvote").getAsInt() == 1)
            answer.setDownvoted(true);
        else
            answer.setDownvoted(false);

        if (answerJson.has("read") && answerJson.get("read").getAsInt() == 1)
            answer.setRead(true);
        else
            answer.setRead(false);

        if (answerJson.has("ismine") && answerJson.get("ismine").getAsInt() == 1)
            answer.setMine(true);
        else
            answer.setMine(false);

        if (answerJson.has("rejectmsg"))
            answer.setRejectMessage(answerJson.get("rejectmsg").getAsString());

        if (answerJson.has("attachments")) {
            answer.setAttachmentIds(parseAttachmentIds(answerJson.getAsJsonArray("attachments")));
            UoloLogger.info("CommunityDebugUtils", "Attachments Size :: " + answer.getAttachmentIds());
        }

        answer.setStatus(answerJson.get("status").getAsInt());

        answer.setUpvotes(answerJson.get("upvotes").getAsInt());
        answer.setDownvotes(answerJson.get("downvotes").getAsInt());

        JsonObject composerJson = answerJson.get("composer").getAsJsonObject();
        answer.setComposer(parseComposer(composerJson));

        return answer;
    }

    public static List<Composer> parseComposers(JsonArray composersArray) {
        List<Composer> composerList = new ArrayList<>();
        for (int i = 0; i < composersArray.size(); i++) {
            JsonObject composerJson = composersArray.get(i).getAsJsonObject();
            composerList.add(parseComposer(composerJson));
        }

        return composerList;
    }

    /**
     * fname is required; the two picture paths are optional and are left unset when absent.
     */
    public static Composer parseComposer(JsonObject composerJson) {
        Composer composer = new Composer();
        composer.setFirstName(composerJson.get("fname").getAsString());
        if (composerJson.has("profilepicpath"))
            composer.setProfilePicPath(composerJson.get("profilepicpath").getAsString());
        if (composerJson.has("profilepicpathcdn"))
            composer.setProfilePicPathCdn(composerJson.get("profilepicpathcdn").getAsString());
        return composer;
    }

    /**
     * The loop variable is named composerJson, but each element is parsed as a Community.
     */
    public static List<Community> parseCommunities(JsonArray communitiesArray) {
        List<Community> communityList = new ArrayList<>();
        for (int i = 0; i < communitiesArray.size(); i++) {
            JsonObject composerJson = communitiesArray.get(i).getAsJsonObject();
            communityList.add(parseCommunity(composerJson));
        }

        return communityList;
    }


    /**
     * Every field is required. isdeleted and autoapproval are read with getAsBoolean, so the
     * server must send JSON booleans (or "true"/"false" strings) for them, not 0/1 numbers.
     */
    public static Community parseCommunity(JsonObject jsonObject) {
        Community community = new Community();
        community.id = jsonObject.get("id").getAsString();
        community.name = jsonObject.get("name").getAsString();
        community.description = jsonObject.get("desc").getAsString();
        community.isdeleted = jsonObject.get("isdeleted").getAsBoolean();
        community.ctype = jsonObject.get("ctype").getAsInt();
        community.autoapproval = jsonObject.get("autoapproval").getAsBoolean();
        community.systemCreatedBy = jsonObject.get("systemCreatedBy").getAsString();
        community.systemUpdatedBy = jsonObject.get("systemUpdatedBy").getAsString();
        community.systemCreatedAt = jsonObject.get("systemCreatedAt").getAsString();
        community.systemUpdatedAt = jsonObject.get("systemUpdatedAt").getAsString();
        return community;
    }

    /**
     * Returns only the ids but runs the full parseAttachment on each element, so every attachment
     * is also saved to the local store as a side effect.
     */
    public static List<String> parseAttachmentIds(JsonArray attachmentArray) {
        List<String> attachmentIds = new ArrayList<>();
        for (int i = 0; i < attachmentArray.size(); i++) {
            JsonObject attachmentJson = attachmentArray.get(i).getAsJsonObject();
            Attachment attachment = parseAttachment(attachmentJson);
            attachmentIds.add(attachment.id);
        }

        return attachmentIds;
    }

    public static List<Attachment> parseAttachments(JsonArray attachmentArray) {
        List<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < attachmentArray.size(); i++) {
            JsonObject attachmentJson = attachmentArray.get(i).getAsJsonObject();
            Attachment attachment = parseAttachment(attachmentJson);
            attachments.add(attachment);
        }

        return attachments;
    }


    /**
     * The id, ext, type, name, size, mmpath and relpath fields are required. After parsing, the
     * attachment is inserted into the local store when its id is not there yet.
     */
    public static Attachment parseAttachment(JsonObject jsonObject) {
        Attachment attachment = new Attachment();
        attachment.id = jsonObject.get("id").getAsString();
        attachment.ext = jsonObject.get("ext").getAsString();
        attachment.type = jsonObject.get("type").getAsString();
        attachment.name = jsonObject.get("name").getAsString();
        attachment.size = jsonObject.get("size").getAsInt();
        attachment.mmpath = jsonObject.get("mmpath").getAsString();
        attachment.relpath = jsonObject.get("relpath").getAsString();
        // Any failure here, including a missing key (get returns null and the next call throws),
        // falls back to attachtype 2.
        try {
            attachment.attachtype = jsonObject.get("attachtype").getAsInt();
        } catch (Exception e) {
            attachment.attachtype = 2;
        }

        // Called from the parse chain, where no Context is passed in, so the application context
        // is used to create the repository.
        if (attachmentRepository == null) {
            initAttachmentRepository(App.getContext());
        }

        // Store the attachment locally only if it is not saved yet
        if (attachmentRepository.findById(attachment.id) == null) {
            attachmentRepository.insert(attachment);
        }

        return attachment;
    }


    public static List<Template> parseTemplates(JsonArray jsonArray) {
        List<Template> templates = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject templateJson = jsonArray.get(i).getAsJsonObject();
            Template template = parseTemplate(templateJson);
            templates.add(template);
        }

        return templates;
    }

    /**
     * The server key "tag" (singular) fills the tags field. All ten keys are required, and
     * isdeleted must be a JSON boolean.
     */
    public static Template parseTemplate(JsonObject jsonObject) {
        Template template = new Template();
        template.id = jsonObject.get("id").getAsString();
        template.name = jsonObject.get("name").getAsString();
        template.tags = jsonObject.get("tag").getAsString();
        template.type = jsonObject.get("type").getAsInt();
        template.template = jsonObject.get("template").getAsString();
        template.isdeleted = jsonObject.get("isdeleted").getAsBoolean();
        template.systemCreatedBy = jsonObject.get("systemCreatedBy").getAsString();
        template.systemUpdatedBy = jsonObject.get("systemUpdatedBy").getAsString();
        template.systemCreatedAt = jsonObject.get("systemCreatedAt").getAsString();
        template.systemUpdatedAt = jsonObject.get("systemUpdatedAt").getAsString();
        return template;
    }

    /**
     * Base for every build method below: each one starts from this login id and token pair and
     * adds its own fields.
     */
    public static JsonObject buildAuthParams(Context context) {
        JsonObject params = new JsonObject();
        params.addProperty("loginid", NoteUtils.getLoginId(context));
        params.addProperty("token", NoteUtils.getToken(context));
        return params;
    }

    /**
     * Example: communityId "c1" gives {"loginid":…, "token":…, "communityid":"c1"}.
     */
    public static JsonObject buildCommunityParams(String communityId, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("communityid", communityId);
        return params;
    }

    public static JsonObject buildDiscussionParams(String discussionId, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("discussionid", discussionId);
        return params;
    }

    /**
     * Sends the stored community sync time, or "-1" if no sync has been stored yet or
     * resetSyncTimestamps has run.
     */
    public static JsonObject buildSyncCommunitiesParams(Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("lastsyncts", CommunityUtils.getLastSyncTimeCommunities(context));
        return params;
    }

    public static JsonObject buildSyncTemplatesParams(Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("lastsyncts", CommunityUtils.getLastSyncTimeTemplates(context));
        return params;
    }

    public static JsonObject buildTimestampParams(String timestamp, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("timestamp", timestamp);
        return params;
    }

    /**
     * Produces the same JSON as buildDiscussionParams.
     */
    public static JsonObject buildDiscussionIdParams(String discussionId, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("discussionid", discussionId);
        return params;
    }

    /**
     * Adds both the discussion id and the caller's timestamp string to the auth pair.
     */
    public static JsonObject buildDiscussionTimestampParams(String discussionId, String timestamp,
                                                            Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("discussionid", discussionId);
        params.addProperty("timestamp", timestamp);
        return params;
    }

    /**
     * Each call stamps a fresh capturetime (seconds precision) and requestid (milliseconds
     * precision) from the device clock.
     */
    public static JsonObject buildReplyParams(String discussionId, String replyText, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("discussionid", discussionId);
        params.addProperty("text", replyText);
        params.addProperty("capturetime", currentTimestamp());
        params.addProperty("requestid", requestIdTimestamp());
        return params;
    }

    /**
     * Takes the context from App rather than from a parameter. The JSON goes in a part named
     * "json", followed by one "attachments[]" part for each file, in list order.
     */
    public static MultipartTypedOutput buildReplyUpload(String discussionId, String replyText,
                                                        List<AttachmentItem> attachmentItems) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        JsonObject params = buildReplyParams(discussionId, replyText, App.getContext());
        String json = params.toString();
        TypedString typedString = new TypedString(json);
        multipartTypedOutput.addPart("json", typedString);

        // The number of file parts equals the length of the array KnitAttachmentUtils returns.
        TypedFile[] typedFiles = KnitAttachmentUtils.toTypedFiles(attachmentItems);
        for (TypedFile typedFile : typedFiles) {
            multipartTypedOutput.addPart("attachments[]", typedFile);
        }

        return multipartTypedOutput;
    }

    /**
     * notifyComposer goes out as a JSON number, so callers pass 0 or 1, not a boolean.
     */
    public static JsonObject buildQuestionParams(String questionText, String contentId,
                                                 int notifyComposer, String tags, String questionTemplateId, Context context) {
        JsonObject params = buildAuthParams(context);
        params.addProperty("text", questionText);
        params.addProperty("capturetime", currentTimestamp());
        params.addProperty("templateid", questionTemplateId);
        params.addProperty("requestid", requestIdTimestamp());
        params.addProperty("notifycomposer", Integer.valueOf(notifyComposer));
        params.addProperty("tags", tags);
        // Passing "ALL-COMMUNITIES" as contentId expands to every community stored on the device.
        JsonArray communityIds = buildCommunityIds(contentId, context);
        params.add("communities", communityIds);
        return params;
    }

    /**
     * Same part layout as buildReplyUpload: one "json" part with the question fields, then an
     * "attachments[]" part per file.
     */
    public static MultipartTypedOutput buildQuestionUpload(String questionText,
                                                           String contentId, int notifyComposer,
                                                           String tags, String questionTemplateId,
                                                           List<AttachmentItem> attachmentItems) {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        JsonObject params = buildQuestionParams(questionText, contentId, notifyComposer, tags,
                questionTemplateId, App.getContext());
        String json = params.toString();
        TypedString typedString = new TypedString(json);
        multipartTypedOutput.addPart("json", typedString);

        TypedFile[] typedFiles = KnitAttachmentUtils.toTypedFiles(attachmentItems);
        for (TypedFile typedFile : typedFiles) {
            multipartTypedOutput.addPart("attachments[]", typedFile);
        }

        return multipartTypedOutput;
    }

    /**
     * The question's own id comes first, followed by each reply id in list order. A question with
     * 2 replies gives a 3-element discussions array.
     */
    public static JsonObject buildQuestionAnswersParams(Question question, Context context) {
        JsonObject params = buildAuthParams(context);
        JsonArray discussions = new JsonArray();
        discussions.add(new JsonPrimitive(question.getId()));
        for (Answer answer : question.getReplies()) {
            discussions.add(new JsonPrimitive(answer.getId()));
        }
        params.add("discussions", discussions);
        return params;
    }

    /**
     * Unlike buildQuestionAnswersParams, this sends only the given answer ids; an empty list sends
     * an empty array.
     */
    public static JsonObject buildAnswersParams(List<Answer> answers, Context context) {
        JsonObject params = buildAuthParams(context);
        JsonArray discussions = new JsonArray();
        for (Answer answer : answers) {
            discussions.add(new JsonPrimitive(answer.getId()));
        }
        params.add("discussions", discussions);
        return params;
    }

    /**
     * contentId must not be null, since equals is called on it. Any other value is sent as a
     * one-element array.
     */
    public static JsonArray buildCommunityIds(String contentId, Context context) {
        JsonArray communities = new JsonArray();

        // The expansion uses the local store, so the array is empty if no communities have been
        // synced yet.
        if (contentId.equals("ALL-COMMUNITIES")) {
            List<Community> communityList = CommunityUtils.getCommunities(context);
            for (Community community : communityList) {
                communities.add(new JsonPrimitive(community.id));
            }
        } else {
            communities.add(new JsonPrimitive(contentId));
        }

        return communities;
    }

    /**
     * Formats in the device's default time zone, to whole seconds, for example "2000-01-02
     * 03:04:05" style strings.
     */
    public static String currentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateFormat.format(new Date());
    }

    /**
     * Reads the timestamp as if it were in the fixed Asia/Kolkata zone, whatever the device's zone
     * is. It then lets NoteUtils turn it into chat-style text.
     */
    public static String formatDisplayTime(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String displayText;

        try {
            Date ts = dateFormat.parse(timestamp);
            displayText = NoteUtils.getChatDisplayableTime(ts);
        } catch (Exception e) {
            UoloLogger.info("CommunityDebugUtils", e.toString());
            displayText = "On " + timestamp;
        }

        return displayText;
    }

    /**
     * Re-formats "yyyy-MM-dd HH:mm:ss" into day/month/year, using the device's default zone for
     * both steps. For example, "2000-01-02 03:04:05" becomes "Created At 02/01/2000".
     */
    public static String formatCreatedAt(String timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String displayText;
        try {
            Date ts = dateFormat.parse(timestamp);
            // The same variable is reused for the output pattern only after parsing has succeeded,
            // so the fallback below never sees it.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            java.lang.String displayTime = dateFormat.format(ts);
            displayText = "Created At " + displayTime;
        } catch (Exception e) {
            UoloLogger.info("CommunityDebugUtils", e.toString());
            displayText = "Created At " + timestamp;
        }

        return displayText;
    }

    /**
     * Returns the same label for every community; the argument is not read.
     */
    public static String getMembersLabel(Community community) {
        return "Members";
    }

    public static boolean isTypeSevenCommunity(Community community) {
        return community.ctype == 7;
    }

    /**
     * Uses the singular only for exactly 1. Zero gives "No Members", and 3 gives "3 Members".
     */
    public static String getMemberCountLabel(int memberLength) {
        if (memberLength == 0) {
            return "No Members";
        } else if (memberLength == 1) {
            return "1 Member";
        } else {
            return memberLength + " Members";
        }
    }

    /**
     * Returns a 17-digit string from year down to milliseconds, so two calls within the same
     * millisecond give the same id.
     */
    public static String requestIdTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return dateFormat.format(new Date());
    }

    /**
     * Creates or updates each community by id, so repeated syncs do not make duplicate rows.
     * Parsing and saving happen in one pass, and an exception on one element stops the ones after
     * it.
     */
    public static void saveCommunities(Context context, JsonArray communityArray) {
        initCommunityRepository(context);
        List<Community> communities = parseCommunities(communityArray);

        for (Community community : communities) {
            if (communityRepository.getCommunityById(community.id) == null) {
                communityRepository.createCommunity(community);
            } else {
                communityRepository.updateCommunity(community);
            }
        }
    }

    /**
     * Creates or updates templates by id, the same way saveCommunities does.
     */
    public static void saveTemplates(Context context, JsonArray jsonArray) {
        initTemplateRepository(context);
        List<Template> templates = parseTemplates(jsonArray);

        for (Template template : templates) {
            if (templateRepository.getTemplateById(template.id) == null) {
                templateRepository.createTemplate(template);
            } else {
                templateRepository.updateTemplate(template);
            }
        }
    }

    /**
     * Reads only the local store; it makes no server call.
     */
    public static List<Community> getCommunities(Context context) {
        initCommunityRepository(context);
        return communityRepository.getAllCommunities();
    }

    public static List<Template> getTemplates(Context context) {
        initTemplateRepository(context);
        return templateRepository.getAllTemplates();
    }

    /**
     * Returns null and empty input unchanged. Text longer than 150 characters becomes its first
     * 147 characters plus "...", so a 200-character description comes back as exactly 150
     * characters.
     */
    public static String truncateDescription(String description) {
        if (description == null) {
            return description;
        } else if (description.isEmpty()) {
            return description;
        } else {
            if (description.length() > 150) {
                description = description.substring(0, 147) + "...";
            }
        }
        return description;
    }

    /**
     * Uses the same 150/147 rule as truncateDescription.
     */
    public static String truncateSummary(String summary) {
        if (summary == null) {
            return summary;
        } else if (summary.isEmpty()) {
            return summary;
        } else {
            if (summary.length() > 150) {
                summary = summary.substring(0, 147) + "...";
            }
        }
        return summary;
    }


    /**
     * Cancels the ids from 11 up to, but not including, the stored counter, using the tag
     * "community-notify-clear", and then deletes the counter so it starts again at 11. With the
     * counter at 14, ids 11, 12 and 13 are cancelled.
     */
    public static void clearNotifications() {
        UoloLogger.info("CommunityDebugUtils", "Clearing all the notifications");
        NotificationManager mNotificationManager =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Community notification ids run from 11 up to the last stored id
        for (int i = 11; i < CommunityUtils.getNotificationId(App.getContext()); i++) {
            // A failed cancel is logged, and the loop goes on to the next id.
            try {
                UoloLogger.info("CommunityDebugUtils", "Removing the notification ID :: " + i);
                mNotificationManager.cancel("community-notify-clear", i);
            } catch (Exception e) {
                UoloLogger.info("CommunityDebugUtils", e.toString());
            }
        }
        // Removing the key brings getNotificationId back to its default of 11.
        CommunityUtils.removeNotificationId(App.getContext());
    }

    /**
     * Reads the counter, adds one and writes it back. The first call after a reset stores 12,
     * since the default is 11.
     */
    public static void incrementNotificationId(Context context) {
        int notificationId = getNotificationId(context);
        notificationId++;

        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("notif-id", notificationId);
        editor.commit();

        UoloLogger.info("CommunityDebugUtils", "Set Community NOTIFICATION ID : notif-id");
    }

    /**
     * Returns 11 when nothing has been stored; clearNotifications treats that as "no community
     * notifications posted".
     */
    public static int getNotificationId(Context context) {
        return getPrefs(context).getInt("notif-id", 11);
    }

    public static void removeNotificationId(Context context) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("notif-id");
        editor.commit();
        UoloLogger.info("CommunityDebugUtils", "notification id has removed");
    }

    /**
     * Expects a numeric top-level "response_code" field; if it is missing, the call throws.
     */
    public static int getResponseCode(JsonObject jsonObject) {
        return jsonObject.get("response_code").getAsInt();
    }

    /**
     * All six fields are required, including both picture paths.
     */
    public static Leader parseLeader(JsonObject jsonObject) {
        Leader leader = new Leader();
        leader.setFirstName(jsonObject.get("fname").getAsString());
        leader.setProfilePicPath(jsonObject.get("profilepicpath").getAsString());
        leader.setProfilePicPathCdn(jsonObject.get("profilepicpathcdn").getAsString());
        leader.setPoints(jsonObject.get("points").getAsInt());
        leader.setRank(jsonObject.get("rank").getAsInt());

        leader.setTitle(jsonObject.get("title").getAsString());
        return leader;
    }

    /**
     * The leaders are read from the "result" array of the response object, in server order.
     */
    public static List<Leader> parseLeaders(JsonObject jsonObject) {
        JsonArray resultArray = jsonObject.get("result").getAsJsonArray();
        List<Leader> leaders = new ArrayList<>();
        for (int i = 0; i < resultArray.size(); i++) {
            JsonObject leaderObject = resultArray.get(i).getAsJsonObject();
            Leader leader = parseLeader(leaderObject);
            leaders.add(leader);
        }

        return leaders;
    }

    /**
     * Levels 1 to 5 each map to their own drawable.
     */
    public static Drawable getLevelDrawable(Context context, int level) {
        Drawable leaderLevel = null;
        switch (level) {
            case 1:
                leaderLevel = ContextCompat.getDrawable(context,R.drawable.knit_level_one);
                break;
            case 2:
                leaderLevel = ContextCompat.getDrawable(context, R.drawable.knit_level_two);
                break;
            case 3:
                leaderLevel = ContextCompat.getDrawable(context, R.drawable.knit_level_three);
                break;
            case 4:
                leaderLevel = ContextCompat.getDrawable(context, R.drawable.knit_level_four);
                break;
            case 5:
                leaderLevel = ContextCompat.getDrawable(context, R.drawable.knit_level_five);
                break;
            // Any other level logs a Crashlytics breadcrumb and returns null, so callers must
            // handle a null drawable.
            default:
                Crashlytics.log("No level found in knit for user");
                leaderLevel = null;
                break;
        }

        return leaderLevel;
    }

    /**
     * Reads response.discussion.id; a missing object on the path throws a NullPointerException.
     */
    public static String getDiscussionId(JsonObject responseJson) {
        JsonObject discussionJson = responseJson.getAsJsonObject("response").getAsJsonObject("discussion");
        return discussionJson.get("id").getAsString();
    }

    /**
     * Reads response.reply.id, following the same path layout as getDiscussionId.
     */
    public static String getReplyId(JsonObject responseJson) {
        JsonObject replyJson = responseJson.getAsJsonObject("response").getAsJsonObject("reply");
        return replyJson.get("id").getAsString();
    }

    /**
     * Setting both values back to "-1" makes the next sync requests send the same value as on a
     * fresh install.
     */
    public static void resetSyncTimestamps() {
        setLastSyncTimeCommunities("-1", App.getContext());
        setLastSyncTimeTemplates("-1", App.getContext());
    }
}
