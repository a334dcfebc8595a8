/*
 * Shows a message wall read live from the Firebase Realtime Database, with each entry's distance
 * and time, and lets the user post text or a camera photo to it. Choosing a language in the
 * spinner builds a new WallUtil, clears the entry map and calls listen. Its ChildEventListener
 * feeds addOrReplace and remove, and each of those rebuilds the whole list from the id-keyed map
 * and hands it to the adapter, which sorts it newest first. A photo post runs through
 * dispatchTakePictureIntent, createImageFile, the camera, onActivityResult and ResizeImageTask,
 * and ends with uploadWithMessage sending the message with the photo's Storage download URL.
 * mCurrentPhotoPath is shared along that whole chain, and mWallUtil only exists once a language
 * has been selected.
 */
package de.brarifen.android.wall.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseLocationAwareFragment;
import de.brarifen.android.base.util.GeoUtil;
import de.brarifen.android.base.util.ImageUtil;
import de.brarifen.android.wall.R;
import de.brarifen.android.wall.model.WallEntry;
import de.brarifen.android.wall.util.WallUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Fragment holding the wall list, the message input and the photo preview; it builds on
 * BaseLocationAwareFragment for mLastLocation, which is used for distances and attached to
 * outgoing messages.
 */
public class WallFragment extends BaseLocationAwareFragment {

    /**
     * Prefix used in log messages and tracked error events so they can be traced back to this
     * fragment.
     */
    private static final String FUNCTIONALITY = "WallFragment";

    /**
     * Request code passed to startActivityForResult for the camera; onActivityResult reacts only
     * when the same value comes back.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 7;


    /**
     * Kept so that addOrReplace, remove and the spinner callback can push new data into the
     * adapter created in onCreateView.
     */
    private RecyclerView mRecyclerView;

    /**
     * Entries keyed by their id, so a changed child replaces its old version instead of adding a
     * duplicate; it is reset on every language change and created lazily in addOrReplace and
     * remove.
     */
    private Map<String, WallEntry> mEntries;

    /**
     * The database node currently listened to; it is always set or cleared together with
     * childEventListener so the listener can be detached from the node it was attached to.
     */
    private DatabaseReference databaseReference;
    private ChildEventListener childEventListener;

    /**
     * Name sent with each message; it is reloaded from the "wall_name" preference in onCreateView
     * and onResume, with the same default as here.
     */
    private String mNickname = "\uD83D\uDE42";

    /**
     * The wall util to configure the interaction with firebase
     */
    private WallUtil mWallUtil;

    /**
     * The language used when displaying messages on the wall
     */
    String mLang;

    /**
     * The "File path" of the newly created image; null of none is created
     */
    String mCurrentPhotoPath;

    /**
     * The "File name" of the newly created image; null of none is created
     */
    String mCurrentPhotoName;

    /**
     * The EditText of the wall-view; needs to be accessible after creation to insert "@username"
     */
    private EditText mEditText;


    @Override
    public void onResume() {
        // These base-class fields are assigned before super.onResume() is called at the end of
        // this method.
        this.lockScreenOrientation = true;
        this.actionBarTitle = getString(R.string.wall);
        setScreenName("Wall");

        // The offline hint is only switched on here; nothing in this fragment hides it again.
        if (!((BaseApp) getActivity().getApplication()).isOnline()) {
            offlineHintVisible(true, R.id.textview_wall_offline);
        }

        SharedPreferences filePrivate = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        // Re-read on every resume so that a nickname changed elsewhere is used for the next
        // message.
        mNickname = filePrivate.getString("wall_name", "\uD83D\uDE42");

        super.updateLastLocation();
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_wall, container, false);
        mEditText = v.findViewById(R.id.edittext_wall_message);

        // Fetches a location early so that distances can be shown as soon as the first entries are
        // bound.
        super.updateLastLocation();

        /*
         * Setup recView with adapter and swipe to refresh
         */
        mRecyclerView = v.findViewById(R.id.rv_fragment_wall);
        // The adapter starts with an empty list so that updateRecyclerView always finds a
        // WallEntryRecyclerViewAdapter to cast and fill.
        mRecyclerView.setAdapter(new WallEntryRecyclerViewAdapter(new LinkedList<>()));

        final SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swiperefresh_fragment_wall);
        // Entries already stream in live through the database listener, so a pull to refresh only
        // stops the spinner animation.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
        });

        // Wide layouts show two staggered columns; narrower ones show a single vertical list.
        if (w450dp()) {
            StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(sglm);
        } else {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplication());
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        /*
         * Define functionality
         */
        prepUi(v);
        SharedPreferences filePrivate = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        mNickname = filePrivate.getString("wall_name", "\uD83D\uDE42");

        return v;
    }


    /**
     * Defining functionality for the UI-Elements
     *
     * @param v the view-element
     */
    private void prepUi(View v) {
        // Both send paths read the text, send it without an image, clear the field and hide the
        // keyboard. onActivityResult later swaps these listeners while a photo preview is shown
        // and restores them afterwards.
        EditText editText = v.findViewById(R.id.edittext_wall_message);
        editText.setOnKeyListener((v1, keyCode, event) -> {

            //If the keyevent is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                sendMessage(editText.getText().toString(), null);
                editText.setText("");
                closeKeyboard();
                return true;
            }
            // Every other key event also hides the keyboard but returns false, so the EditText
            // still handles the key itself.
            closeKeyboard();
            return false;
        });

        final FloatingActionButton fabSendMessage = v.findViewById(R.id.fab_fragment_wall);
        fabSendMessage.setOnClickListener(view -> {
            sendMessage(editText.getText().toString(), null);
            editText.setText("");
            // no image upload required, so the view is not modified
            closeKeyboard();
        });

        final FloatingActionButton fabSendImage = v.findViewById(R.id.fab_fragment_photo);
        // Starts the camera flow; onActivityResult later rewires this button to upload the
        // preview.
        fabSendImage.setOnClickListener(view -> dispatchTakePictureIntent());

        Spinner spinner = v.findViewById(R.id.spinner_wall_language);

        /*
         * Define adapter which converts an array of languages to Views that can be put into the spinner
         */
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity().getApplication(),
                R.array.language,
                android.R.layout.simple_spinner_dropdown_item);

        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Starting from an empty map drops the entries of the previous language. The
                // database listener for the new node fills it again through addOrReplace.
                mEntries = new HashMap<>();

                String[] mLanguageCodes = getResources().getStringArray(R.array.language_values);
                mLang = mLanguageCodes[i];
                // mWallUtil is only created here, so sending, deleting and validating entries all
                // need a language to have been selected first.
                mWallUtil = new WallUtil(mLang);

                listen(mLang);

                // Pushes the now empty map to the adapter, so the old language's messages
                // disappear right away.
                updateRecyclerView(mRecyclerView, new LinkedList<>(mEntries.values()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Inner adapter that binds WallEntry objects to card views; it reads the fragment's
     * mLastLocation, mEditText and mWallUtil.
     */
    class WallEntryRecyclerViewAdapter extends RecyclerView.Adapter<WallEntryRecyclerViewAdapter.WallEntryViewHolder> {

        private List<WallEntry> wallEntries;

        /**
         * The given list is kept and later changed in place by replaceDataset.
         */
        WallEntryRecyclerViewAdapter(List<WallEntry> wallEntries) {
            this.wallEntries = wallEntries;
        }

        /**
         * Replace the entries in the dataset with the passed list
         *
         * @param blocks the list of entries this adapter should hold
         */
        void replaceDataset(List<WallEntry> blocks) {
            // Copies into the adapter's own list instead of keeping the caller's list. The caller
            // still has to call notifyDataSetChanged, as updateRecyclerView does.
            wallEntries.clear();
            wallEntries.addAll(blocks);

            // Sorting the messages to date
            Collections.sort(wallEntries, (o1, o2) -> Long.compare(o2.date, o1.date));
        }

        @NonNull
        @Override
        public WallEntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_wallentry, parent, false);
            return new WallEntryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull WallEntryViewHolder holder, int position) {
            WallEntry entry = wallEntries.get(position);

            // Show image
            if (URLUtil.isValidUrl(entry.imageUrl) && getContext() != null) {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(entry.imageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.centerCropTransform()).into(holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            // Set username
            holder.textViewTitle.setText(entry.username);

            // Set message such that html is formated
            holder.textViewDescription.setText(Html.fromHtml(entry.message));

            /*
             * Determine approx distance to user
             */
            float distance = Float.MAX_VALUE;
            if (mLastLocation != null) {
                LatLng position1 = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                distance = new GeoUtil().calculateDistance(position1, entry.getPosition());
            }

            String locationText;

            // Maps the distance from calculateDistance onto a coarse label; for example 1500 is
            // above 1000 and below 2000, so it shows very_close, and 15000 shows far.
            if (distance >= 0 && distance < 1000) {
                locationText = getString(R.string.here);
            } else if (distance > 1000 && distance < 2000) {
                locationText = getString(R.string.very_close);
            } else if (distance > 2000 && distance < 10000) {
                locationText = getString(R.string.close);
            } else if (distance > 10000) {
                locationText = getString(R.string.far);
            } else {
                locationText = "";
            }

            /*
             * Determine relative time and format the message accordingly
             */
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(new Date(entry.date));
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            String timeString = timeFormatter.format(new Date(entry.date));

            DateFormat dateAndTimeFormatter = new SimpleDateFormat("yyyy-MM-dd");
            String today = dateAndTimeFormatter.format(new Date());
            Calendar cal = Calendar.getInstance();
            // Moving the calendar back one day gives yesterday's date string for the same
            // comparison.
            cal.add(Calendar.DAY_OF_YEAR, -1);
            String yesterday = dateAndTimeFormatter.format(cal.getTime());

            // Compares calendar dates as yyyy-MM-dd strings: an entry from the current day at
            // 14:05 reads today_at plus " 14:05", one from the day before uses yesterday_at, and
            // any older entry shows its full date, the at string and the time.
            if (today.equalsIgnoreCase(dateString)) {
                dateString = getString(R.string.today_at) + " " + timeString;
            } else if (yesterday.equalsIgnoreCase(dateString)) {
                dateString = getString(R.string.yesterday_at) + " " + timeString;
            } else {
                dateString = dateString + " " + getString(R.string.at) + " " + timeString;
            }
            holder.textViewLocation.setText(locationText);
            holder.textViewDate.setText(dateString);
        }

        @Override
        public int getItemViewType(int position) {
            // Gives every position its own view type. RecyclerView only reuses holders of the same
            // type, so rows are not recycled between positions.
            return position;
        }

        @Override
        public int getItemCount() {
            return wallEntries.size();
        }

        /**
         * Holder for one card; a tap prefills a reply and a long press lets an admin delete the
         * entry.
         */
        class WallEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewDescription;
            TextView textViewLocation;
            TextView textViewDate;
            ImageView image;

            WallEntryViewHolder(View v) {
                super(v);
                cardView = v.findViewById(R.id.cardview_wallentry);
                textViewTitle = v.findViewById(R.id.textview_wallentry_title);
                textViewDescription = v.findViewById(R.id.textview_wallentry_message);
                textViewLocation = v.findViewById(R.id.textview_wallentry_distance);
                textViewDate = v.findViewById(R.id.textview_wallentry_date);
                image = v.findViewById(R.id.imageview_card_wall_entry);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition picks the entry currently shown in this holder from the
                // adapter's sorted list.
                WallEntry entry = wallEntries.get(getLayoutPosition());
                if (mEditText != null) {
                    // Prefills "@username " and moves the cursor to the end so the user can type
                    // the reply. sendMessage refuses text that still has exactly that shape.
                    mEditText.setText(String.format("@%s ", entry.username));
                    mEditText.setSelection(mEditText.getText().length());
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Only users the data manager reports as admin can delete; for anyone else the
                // long press is still consumed.
                boolean isAdmin = ((BaseApp) getActivity().getApplication()).getDataManager().isAdmin();
                if (isAdmin) {
                    WallEntry entry = wallEntries.get(getLayoutPosition());
                    // Deletion goes through WallUtil; the list changes only when the database
                    // reports the removal back through onChildRemoved.
                    mWallUtil.delete(v.getContext(), entry);
                }
                // Always returns true, so the long press is consumed and no click follows it.
                return true;
            }

        }
    }

    /**
     * Adds the entry to the hashmap replacing and entry with the same id, then replacing the dataset
     * in the recycleradapter.
     *
     * @param entry the entry to add to the hashmap and as such, also the entry to add to the data
     *              the wall displays
     */
    private void addOrReplace(WallEntry entry) {
        // The map may still be null if a database event arrives before any language selection has
        // created it.
        if (mEntries == null) mEntries = new HashMap<>();
        mEntries.put(entry.id, entry);
        // Every change rebuilds the whole list from the map, so the adapter sorts the full set
        // again and refreshes all rows.
        updateRecyclerView(mRecyclerView, new LinkedList<>(mEntries.values()));
    }

    /**
     * Removes an element from the hashmap then replaces the dataset
     * in the recycleradapter.
     *
     * @param entry the entry to remove
     */
    private void remove(WallEntry entry) {
        if(mEntries == null) mEntries = new HashMap<>();
        // Removal is by id only, so the snapshot only needs to carry the entry's id.
        mEntries.remove(entry.id);
        updateRecyclerView(mRecyclerView, new LinkedList<>(mEntries.values()));
    }

    /**
     * Updates the dataset within a RecyclerView. If the RecyclerView cannot be converted to a
     * WallEntryRecyclerViewAdapter nothing will happen.
     *
     * @param recyclerView the RecyclerView
     * @param wallEntries the dataset this wall should be reset to
     */
    private void updateRecyclerView(RecyclerView recyclerView, List<WallEntry> wallEntries) {
        // Updating/replacing the adapter with the RecyclerView
        WallEntryRecyclerViewAdapter adapter = (WallEntryRecyclerViewAdapter) recyclerView.getAdapter();
        // With no adapter attached, the error is logged and tracked and the list is left
        // unchanged.
        if (adapter != null) {
            if (wallEntries == null) {
                // A null list is treated like an empty one, so the wall is cleared.
                adapter.replaceDataset(new LinkedList<>());
            } else {
                adapter.replaceDataset(wallEntries);
            }

            // Needed because replaceDataset only changes the list and does not notify the
            // RecyclerView.
            adapter.notifyDataSetChanged();
        } else {
            Log.e("MonaLisaApp", FUNCTIONALITY +"::updateRecyclerView: Could not get adapter from WallEntryRecyclerViewAdapter");
            gaTrackEvent("Error", FUNCTIONALITY + "::updateRecyclerView", "Could not get adapter from WallEntryRecyclerViewAdapter");
        }
    }

    /**
     * Create an image file name
     *
     * @return the file
     * @throws IOException if we cannot create the file in android's app data directory
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile adds a unique number between prefix and suffix, so two photos taken
        // in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        //noinspection ConstantConditions
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file lives in the app's own external pictures folder, the same place the
        // FileProvider URI in dispatchTakePictureIntent points the camera to.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */);


        // Save the file path and name
        mCurrentPhotoPath = image.getAbsolutePath();
        // Each call overwrites both fields, so they always describe the most recently created
        // file. ResizeImageTask relies on this to point the preview at its resized copy.
        mCurrentPhotoName = image.getName();

        return image;
    }

    /**
     * Uploads a file to Firebase Storage and sends it together with the text of the message
     * EditText, which is cleared.
     *
     * @param file the file reference to upload to firebase
     */
    private void uploadWithMessage(final File file) {

        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        Uri contentUri = Uri.fromFile(file);

        // The object is stored at the root of the default bucket under the file's own name, which
        // createImageFile made unique.
        StorageReference picRef = storageReference.child(file.getName());

        EditText editText = getView().findViewById(R.id.edittext_wall_message);
        // The text is read and the field cleared before the upload starts, so the message sent
        // later is what was typed when the user pressed send.
        String message = editText.getText().toString();

        editText.setText("");

        // Upload to cloudstorage
        picRef.putFile(contentUri)
                .addOnFailureListener(e -> Log.e("MonaLisaApp", "WallFragment::onFailure: ", e))
                .addOnSuccessListener(taskSnapshot -> {
                    // Access download URL
                    picRef.getDownloadUrl().addOnSuccessListener(uri -> {
                        // The message is only sent once the download URL is known. If putFile
                        // fails, the error is logged and no message is sent.
                        sendMessage(message, uri.toString());
                        editText.setText("");
                    });
                });
    }

    private void dispatchTakePictureIntent() {
        // resolveActivity checks for an app that can take photos; without one, nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        // Continue only if the File was successfully created
        //noinspection ConstantConditions
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                // On an IOException photoFile stays null, so the camera is never started without a
                // target file.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("MonaLisaApp", FUNCTIONALITY + "::dispatchTakePictureIntent: ", ex);
            }

            if (photoFile != null) {

                // A content URI from the FileProvider, with the authority from
                // R.string.fileProvider, lets the camera app write into this app's private folder.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getString(R.string.fileProvider),
                        photoFile);

                // With EXTRA_OUTPUT set, the camera writes the full-size photo to photoFile, which
                // mCurrentPhotoPath already points to.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                //noinspection ConstantConditions
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture with this fragment's request code starts the preview and
        // upload flow; cancelled or other results are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            // Resizing runs in the background on the photo at mCurrentPhotoPath while the preview
            // is set up below.
            new ResizeImageTask().execute(mCurrentPhotoPath);

            // Set ImageView to show the new image
            View view = getView();

            if (view != null) {
                final ImageView imageView = view.findViewById(R.id.imageview_wall_preview);

                final EditText editText = view.findViewById(R.id.edittext_wall_message);

                // Runs on the next tap on the preview or on either send button. It reads
                // mCurrentPhotoPath at that moment, so once the resize has finished it uploads the
                // resized copy.
                final View.OnClickListener listener = v -> {
                    File file = new File(mCurrentPhotoPath);
                    uploadWithMessage(file);

                    // Undo all changes done to the layout concerning image upload
                    imageView.setImageResource(android.R.color.transparent);
                    imageView.setVisibility(View.GONE);

                    Log.i("MonaLisaApp", FUNCTIONALITY + "::onActivityResult: Sending image… " + mCurrentPhotoPath);

                    // Clearing the photo fields ends the photo flow; the next capture sets them
                    // again through createImageFile.
                    mCurrentPhotoPath = null;
                    mCurrentPhotoName = null;

                    // Puts back the plain text-sending listeners from prepUi, so later taps no
                    // longer upload an image.
                    view.findViewById(R.id.fab_fragment_wall).setOnClickListener(v1 -> {
                        sendMessage(editText.getText().toString(), null);
                        editText.setText("");
                    });

                    view.findViewById(R.id.fab_fragment_photo).setOnClickListener(v1 -> dispatchTakePictureIntent());

                    editText.setOnKeyListener((v1, keyCode, event) -> {

                        //If the keyevent is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            sendMessage(editText.getText().toString(), null);
                            editText.setText("");
                            closeKeyboard();
                            return true;
                        }
                        closeKeyboard();
                        return false;
                    });
                    closeKeyboard();
                };

                // While the preview is shown, the image view and both buttons, including the
                // camera button, upload the photo. Taking a new photo needs the preview to be sent
                // first.
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(listener);
                view.findViewById(R.id.fab_fragment_wall).setOnClickListener(listener);
                view.findViewById(R.id.fab_fragment_photo).setOnClickListener(listener);

                /*
                 * Changes the behaviour of pushing enter on keyboard while an image is in the
                 * preview.
                 */
                editText.setOnKeyListener((v12, keyCode, event) -> {
                    //If the keyevent is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // send message
                        sendMessage(editText.getText().toString(), null);
                        editText.setText("");
                        // undo all image preview related graphical changes
                        imageView.setImageResource(android.R.color.transparent);
                        imageView.setVisibility(View.GONE);
                        view.findViewById(R.id.fab_fragment_wall).setOnClickListener(v1 -> {
                            sendMessage(editText.getText().toString(), null);
                            editText.setText("");
                        });
                        view.findViewById(R.id.fab_fragment_photo).setOnClickListener(v1 -> dispatchTakePictureIntent());

                        closeKeyboard();
                        return true;
                    }
                    closeKeyboard();
                    return false;
                });

                // Some camera apps return a small bitmap under "data"; when it is missing, the
                // preview loads the file at mCurrentPhotoPath instead.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    //noinspection ConstantConditions
                    if (extras != null && extras.get("data") != null) {

                        final Bitmap imageBitmap = (Bitmap) extras.get("data");

                        Glide.with(getActivity()).load(imageBitmap).into(imageView);
                    } else {
                        //noinspection ConstantConditions
                        Glide.with(getActivity()).load(mCurrentPhotoPath).into(imageView);
                    }
                }
            } else {
                Log.e("MonaLisaApp", FUNCTIONALITY + "::onActivityResult: Could not get root view.");
                gaTrackEvent("Error", FUNCTIONALITY + "::onActivityResult", "Could not get root view");
            }
        }
    }

    /**
     * Setup hashmap dataset with allpoints from firebase under SCHEMA_WALL.
     *
     * @param lang defines the language referenced to in the firebase database
     */
    private void listen(String lang) {

        // Detach previous listener
        if (databaseReference != null) {
            // Detaching first means the old language's node can no longer deliver events into the
            // newly cleared map.
            databaseReference.removeEventListener(childEventListener);
            childEventListener = null;
            databaseReference = null;
        }

        // Attach new listener
        databaseReference = FirebaseDatabase.getInstance().getReference(getString(R.string.firebase_schema_wall) + "_" + lang);

        childEventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                WallEntry entry = WallEntry.fromDataSnapshot(dataSnapshot);
                // Entries that mWallUtil rejects are never added. The snapshot is parsed a second
                // time for the entry that is stored.
                if (mWallUtil.isWallEntryValid(entry)) {
                    addOrReplace(WallEntry.fromDataSnapshot(dataSnapshot));
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                WallEntry entry = WallEntry.fromDataSnapshot(dataSnapshot);
                if (mWallUtil.isWallEntryValid(entry)) {
                    addOrReplace(WallEntry.fromDataSnapshot(dataSnapshot));
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                WallEntry entry = WallEntry.fromDataSnapshot(dataSnapshot);
                // Removal needs only the id, so no validity check is made here.
                remove(entry);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                WallEntry entry = WallEntry.fromDataSnapshot(dataSnapshot);
                // Unlike added and changed children, moved children are stored without the
                // isWallEntryValid check.
                addOrReplace(entry);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled listener only logs the error; the wall keeps whatever it has already
                // shown.
                Log.e("MonaLisaApp", FUNCTIONALITY + "::onCancelled: " + databaseError.getDetails());
            }
        };

        databaseReference.addChildEventListener(childEventListener);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops database callbacks from updating the list after the fragment's
        // views are gone.
        if (databaseReference != null) {
            databaseReference.removeEventListener(childEventListener);
            childEventListener = null;
            databaseReference = null;
        }
        super.onDestroyView();
    }


    /**
     * Pushes a message to Firebase
     * Message will not be pushed if message is null or if message only contains '@username '
     *
     * @param message  the message to push to Firebase
     * @param imageUrl the url of an image that will be added to the form
     */
    private void sendMessage(String message, String imageUrl) {
        // getDataManger is the accessor used here for the user id, unlike getDataManager in
        // onLongClick.
        String userID = ((BaseApp) getActivity().getApplication()).getDataManger().getUserID();
        // The regex rejects text that starts with "@" and ends in a space, such as the "@anna "
        // that a tap on a card prefills; "@anna hi" is sent.
        if (message != null && !message.matches("^@(.*) $")) {
            // Sends the nickname, user id, text, optional image URL and last known location
            // through the WallUtil for the selected language.
            mWallUtil.sendWallEntry(getActivity(), mNickname, userID, message, imageUrl, mLastLocation);
        } else {
            Log.e("MonaLisaApp", FUNCTIONALITY + "::sendMessage: User tried to send empty message");
            gaTrackEvent("Error", FUNCTIONALITY + "::sendMessage", "User tried to send empty message");
        }
    }


    /**
     * Closes the keyboard
     */
    private void closeKeyboard() {
        // Both checks are needed because this also runs from upload and key callbacks that can
        // fire after the fragment has been detached or its view destroyed.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Makes a resized copy of the captured photo in the background and then refreshes the preview.
     */
    class ResizeImageTask extends AsyncTask<String, Void, String> {
        ImageUtil imageUtil = new ImageUtil();

        @Override
        protected String doInBackground(String... strings) {
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // Decodes into full ARGB_8888 colour before resizing.
                bitmapOptions.inPreferredConfig = config;

                Bitmap sourceBitmap = BitmapFactory.decodeFile(strings[0], bitmapOptions);
                // createImageFile also sets mCurrentPhotoPath to this new file, so later reads of
                // that field, including the upload listener, use the resized copy.
                File photoFile = createImageFile();
                imageUtil.resizeAndSave(sourceBitmap, photoFile);
                return photoFile.getAbsolutePath();
            } catch (IOException | NullPointerException e) {
                Log.e("MonaLisaApp", "DownloadFilesTask::doInBackground: Something went wrong…", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String pathname) {

            // The fragment may have lost its view or activity by the time the task ends, so the
            // preview is only refreshed while both exist.
            if (getView() != null && getActivity() != null) {
                final ImageView imageView = getView().findViewById(R.id.imageview_wall_preview);
                // Loads mCurrentPhotoPath rather than pathname; after a successful run both name
                // the resized file.
                Glide.with(getActivity()).load(mCurrentPhotoPath).into(imageView);
            }

            Log.i("MonaLisaApp", "DownloadFilesTask::onPostExecute: Resized " + pathname);
        }
    }
}
