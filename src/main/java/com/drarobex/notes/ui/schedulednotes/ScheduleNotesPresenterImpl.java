/*
 * Drives the scheduled-notes screen for one channel. The constructor reads the channel and user
 * ids from the extras, loads the channel and user from their repositories, fills the header,
 * builds note objects from the channel's scheduled notes and hands them to a new adapter that it
 * gives to the view. Clicks come back through the callback methods, and long clicks build a
 * single-note selection that is kept in three places at once: selectedNotes, selectionMap and each
 * note's own selected flag. Deletion posts a websocket request event over EventBus, and
 * ScheduledNoteUpdate events patch the matching note objects in place. Every change to noteObjects
 * is followed by adapter.refreshNotes() so that the screen redraws.
 */
package com.drarobex.notes.ui.schedulednotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ScheduledNoteUpdate;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;
import com.drarobex.notes.noteobject.RSVPNoteObject;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotesRecyclerViewCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleNotesPresenterImpl implements ScheduleNotesPresenter,NotesRecyclerViewCallback {

    ScheduleNotesView view;
    /**
     * Maps a note id to true for each selected note. Deselecting and clearing remove the key, so a
     * missing key means the note is not selected.
     */
    HashMap<String,Boolean> selectionMap =new HashMap<String,Boolean>();
    /**
     * Set on the first successful long click through updateSelectionState and reset by
     * clearSelection. While it is set, plain clicks toggle selection instead of only returning
     * true.
     */
    private boolean selectionMode=false;
    String channelId,userId;
    Channel channel;
    Context context;
    NoteObjectRecycleAdapter adapter;
    /**
     * Cleared and refilled in place by loadNotes and searched by onEventMainThread. This same list
     * object is what the constructor passes to the adapter.
     */
    ArrayList<NoteObjectInterface> noteObjects = new ArrayList<>();
    List<Note> notes;
    /**
     * Holds at most one entry, because onNoteLongClicked refuses a second pick.
     * deleteSelectedNotes therefore sends at most one id.
     */
    List<NoteObjectInterface> selectedNotes=new ArrayList<NoteObjectInterface>();
    User user;
    /**
     * extras must not be null. The channel and user must be loaded before setupHeader and
     * onNoteLongClicked read them, and the adapter is built only after the list has been filled.
     */
    public ScheduleNotesPresenterImpl(ScheduleNotesView view, Bundle extras,Context context) {
        this.view=view;
        this.context=context;


        channelId=extras.getString("channel_id");
        userId=extras.getString("user_id");

        channel=new ChannelRepository(App.getInstance()).getChannelById(channelId);
        user= new UserRepository(App.getInstance()).getUserById(userId);

        setupHeader();

        // false is required here because adapter is still null at this point, and a refresh would
        // throw.
        loadNotes(false);

        adapter = new NoteObjectRecycleAdapter(noteObjects, 2130968883, context, null, false);
        adapter.setCallback(this);
        view.setNotesAdapter(adapter);
        // Registers for ScheduledNoteUpdate events, which are handled on the main thread, until
        // release.
        EventBus.getDefault().register(this);

    }




    @Override
    public void clearSelection() {

        UoloLogger.info("ScheduleNotesPresenterImpl","SELECTED NOTES SIZE "+selectedNotes.size());
        if(!selectedNotes.isEmpty()){
            try {
                for(NoteObjectInterface noi:selectedNotes){
                    noi.setSelected(false);
                    selectionMap.remove(noi.getNoteId());
                }
            } catch (Exception e) {
                UoloLogger.info("ScheduleNotesPresenterImpl",e.toString());

                // A failure in the first pass is logged and reported to Crashlytics without
                // stopping the second pass.
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
            for(NoteObjectInterface noi:adapter.noteObjects){
                noi.setSelected(false);
                selectionMap.remove(noi.getNoteId());
            }
            adapter.refreshNotes();
        }
        selectedNotes.clear();
                view.setSelectionBarVisible(false);
        selectionMode=false;


    }

    @Override
    public void loadNotes(boolean clear) {

        noteObjects.clear();
        notes=new NoteRepository(App.getInstance()).getScheduledNotes(channelId);


        for(int i=0;i<notes.size();i++) {
            NoteObjectInterface noi = AppNoteUtils.createNoteObject(App.getInstance(), notes.get(i));
            noteObjects.add(noi);
        }

        if(clear){
            adapter.refreshNotes();
        }



    }

    /**
     * Channel type 3 gets a fixed image resource. Any other channel gets a letter tile drawn from
     * its name at the channel_object_tile_size dimension, used directly or as the placeholder and
     * error image while profile_pic_url loads.
     */
    private void setupHeader() {
        int size=context.getResources().getDimensionPixelOffset(R.dimen.channel_object_tile_size);
        LetterTileProvider tileProvider = new LetterTileProvider(App.getInstance(), 48);
        if(channel.type==3 ){


            view.getAvatarView().setImageResource(2130837817);
        }
        else {
            Bitmap letterTile = tileProvider.drawLetterTile(channel.name, channel.name, size, size);
            BitmapDrawable d = new android.graphics.drawable.BitmapDrawable(App.getInstance().getResources(), letterTile);

            if (!TextUtils.isEmpty(channel.profile_pic_url)) {
                App.getImageLoader().load(channel.profile_pic_url).placeholder(d).error(d).into(view.getAvatarView());

            } else {
                view.getAvatarView().setImageDrawable(d);
            }
        }
        view.setChannelName(channel.name);
    }

    /**
     * Quiz, tag and RSVP-recipient clicks are not handled on this screen, and the two boolean
     * handlers report false.
     */
    @Override
    public void onQuizAction(String noteId, int status) {

    }

    @Override
    public boolean onTagClicked(String noteId) {
        return false;
    }

    @Override
    public boolean onRsvpClicked(RSVPNoteObject recipient) {
        return false;
    }

    /**
     * Any open selection is dropped before the id check, so even a click with no id clears it. A
     * valid id opens the preview with the id stored under "note_id".
     */
    @Override
    public boolean onImageClicked(String noteId) {
        clearSelection();

        if(noteId==null || noteId.isEmpty()){
            UoloLogger.error("ScheduleNotesPresenterImpl","note id is not present");
            return false;
        }
        Bundle b= new Bundle();
        b.putString("note_id",noteId);
        view.openPreview(b);
        return true;
    }


    @Override
    public boolean onRsvpDetailsClicked(String noteId) {
        if(noteId==null || noteId.isEmpty()){
            return false;
        }
        openCalendarForNote(noteId);

        return true;

    }

    /**
     * Only note objects of type 4 are cast to RSVPNoteObject. The begin and end times go in as
     * epoch milliseconds, along with the title, description and location under CalendarContract
     * keys, and the view places them on a calendar insert intent.
     */
    private void openCalendarForNote(String noteId) {

        NoteObjectInterface noi = adapter.findNoteById(noteId);



        if(noi!=null && noi.getNoteType()==4){
            // convert to RSVPNoteObject
            RSVPNoteObject rsvp= (RSVPNoteObject)noi;

            Bundle b1= new Bundle();
            b1.putLong(CalendarContract.EXTRA_EVENT_BEGIN_TIME, rsvp.getBeginTime().getTime());
            b1.putLong(CalendarContract.EXTRA_EVENT_END_TIME, rsvp.getEndTime().getTime());
            b1.putString(CalendarContract.Events.TITLE, rsvp.getTitle());
            b1.putString(CalendarContract.Events.DESCRIPTION, rsvp.getDescription());
            b1.putString(CalendarContract.Events.EVENT_LOCATION, rsvp.getLocation());
            view.openCalendarEvent(b1);

        }


    }

    @Override
    public boolean onNoteClicked(NoteObjectInterface noteObject) {

        if(selectionMode){

            UoloLogger.info("PDF TEST", "Show note details:  isInSelectionMode is true");
            return onNoteLongClicked(noteObject);

        }

        return true;
    }

    @Override
    public boolean onNoteLongClicked(NoteObjectInterface noteObject) {
        // Notes whose schedule state is below 2 (not yet accepted by the server) can never be selected.
        if ( noteObject.getScheduleState()<2) {
            view.showMessage("Can't delete unsent note");

            return false;
        } else {

            if(!selectedNotes.contains(noteObject)){

                // Ownership test: the composer id must equal the user id or one whole entry of
                // the string form of child_list. For example, "u1" plus "[c7, c9]" accepts
                // composer "c7".
                if(!isOwnComposer(noteObject.getComposerId(), userId, user.child_list)){
                    view.showMessage("You can't delete notes scheduled by others");

                    return false;
                }

                // A different note is refused while one is already selected. Tapping the selected
                // note again takes the removal branch instead.
                if(selectedNotes.size()>=1){
                    view.showMessage("You can delete one note at a time.");

                    return false;

                } else{
                    selectedNotes.add(noteObject);

                    noteObject.setSelected(true);
                    selectionMap.put(noteObject.getNoteId(),true);

                }



            } else {
                selectedNotes.remove(noteObject);
                noteObject.setSelected(false);
                selectionMap.remove(noteObject.getNoteId());


            }
            adapter.refreshNotes();
            updateSelectionState();
            return true;
        }

    }

    /**
     * Splits the string form of childList on runs of brackets, commas, whitespace and double
     * quotes. Both "[c7, c9]" and "["c7","c9"]" yield c7 and c9, plus a leading empty token that
     * cannot match, because an empty composerId has already returned false.
     */
    private static boolean isOwnComposer(String composerId, String ownId, Object childList) {
        if (composerId == null || composerId.isEmpty()) return false;
        if (composerId.equals(ownId)) return true;
        if (childList == null) return false;
        for (String id : String.valueOf(childList).split("[\\[\\],\\s\"]+")) {
            if (composerId.equals(id)) return true;
        }
        return false;
    }

    @Override
    public void showMessage(String selectedToChange_senderCanChange) {
        view.showMessage(selectedToChange_senderCanChange);
    }
    /**
     * Opens selection mode on the first change. If the change left nothing selected,
     * clearSelection closes it again, but the title is still set afterwards, for example "0 Note
     * selected"; with one note selected it reads "1 Note selected".
     */
    private void updateSelectionState() {
        if(!selectionMode){
            selectionMode=true;
            view.setSelectionBarVisible(true);
        }
        if(selectedNotes.size()==0){
            clearSelection();
        }

        String selectedNotesTitle = String.valueOf(selectedNotes.size()) + " Note";
        selectedNotesTitle = selectedNotesTitle + " selected";
        view.setSelectionTitle(selectedNotesTitle);
    }

    @Override
    public void deleteSelectedNotes() {
        if(!NetworkUtils.isNetworkConnected(context,true)){
            showMessage("Unable to connect to internet. Make sure that you are connected to Internet and Try again.");
            return;
        }
               try {
            JSONArray selectedNotesArray = new JSONArray();

            for (NoteObjectInterface note : selectedNotes) {
                JSONObject idObject = new JSONObject();
                idObject.put("id", note.getNoteId());
                idObject.put("group_id",channelId);
                selectedNotesArray.put(idObject);

            }
            JSONObject request = NoteUtils.getBaseRequest(user, App.getInstance());

            request.put("request", "delete_scheduled_notes/v3.0");
           request.put("src",1);

            request.put("notes", selectedNotesArray);

            EventBus.getDefault().post(new WebSocketRequestEvent(2, request.toString()));

            UoloLogger.info("ScheduleNotesPresenterImpl", "Array " + selectedNotesArray);
            // The dialog shown here is dismissed by the activity when a matching SuccessEvent
            // arrives.
            view.showProgress(true);

        } catch (Exception e) {
            UoloLogger.info("ScheduleNotesPresenterImpl", e.toString());
        }
    }

    @Override
    public void stopPlayback() {
          if(adapter!=null){
              adapter.stopAudioService();
          }
    }

    /**
     * Unregisters this presenter and releases the adapter, which is registered too. The screen
     * calls this when it is destroyed.
     */
    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        adapter.release();
    }

    /**
     * EventBus calls this on the main thread for each ScheduledNoteUpdate. It copies the schedule
     * state, retry count and note onto the first note object whose local id matches, then
     * refreshes the adapter. An update for a note not in the list is ignored, and exceptions are
     * only logged.
     */
    public void onEventMainThread(ScheduledNoteUpdate ob){
        UoloLogger.info("ScheduleNotesPresenterImpl","Item updated "+ob.getNote().title);
        try{
            int position=0;
            boolean noteFound= false;
            // The break leaves position at the match, and noteFound tells that case apart from
            // running off the end of the list.
            for(position=0;position<noteObjects.size();position++){
                int compare = noteObjects.get(position).getLocalId().compareTo(ob.getNote().local_id);
                if(compare==0){
                    noteFound=true;
                    break;
                }
            }
            if(noteFound) {
                NoteObjectInterface noteObject= noteObjects.get(position);

                noteObject.setScheduleState(ob.getNote().schedulestate);
                noteObject.setRetryCount(ob.getNote().retry_count);
                noteObject.setNote(ob.getNote());
                UoloLogger.info("ScheduleNotesPresenterImpl", "Position " + position + " changed with title" + noteObject.getTitle());

                adapter.refreshNotes();
                }
        }
        catch (Exception e){
            UoloLogger.error("ScheduleNotesPresenterImpl",e.toString());
        }
    }




    }
