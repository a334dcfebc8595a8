/*
 * Shows one podcast, looked up by the ID in its arguments, and lets the user download, play, stop
 * and seek its audio. onCreateView checks whether the file already exists, then wires the play
 * button, the seek bar and the text and image views. AssetUtil fetches the file, and MediaService
 * receives intents whose ACTION extra selects play, stop or seek. mPlaying, mPodcastIsDownloaded
 * and mSeekbarAudio are shared state that the button listener, the download callbacks and the seek
 * bar listener all read and change.
 */
package de.brarifen.android.podcast.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.services.MediaService;
import de.brarifen.android.base.util.AssetUtil;
import de.brarifen.android.podcast.R;
import de.brarifen.android.podcast.managers.PodcastManager;
import de.brarifen.android.podcast.managers.RssFeedPodcastManager;
import de.brarifen.android.podcast.model.Podcast;

public class PodcastDetailFragment extends BaseFragment {

  private SeekBar mSeekbarAudio;
  private boolean mPlaying = false;
  private boolean mPodcastIsDownloaded = false;

  @Override
  public void onResume() {
    actionBarTitle = getString(R.string.podcast);
    setScreenName("Podcast");

    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_podcast_detail, container, false);
    PodcastManager podcastManager = new RssFeedPodcastManager(getContext());

    // Without an ID, or with an ID missing from the podcast map, only an error is logged and the
    // inflated layout is returned with nothing bound.
    if (getArguments() != null && getArguments().containsKey("ARG_PODCAST_ID")) {
      String id = getArguments().getString("ARG_PODCAST_ID");
      Podcast podcast = podcastManager.getPodcasts().get(id);
      if (podcast != null) {
        AssetUtil assetUtil = new AssetUtil(getContext());
        // The local path is mediaDir/podcast_<filename>; startPlayback plays from a path built the
        // same way, so the two must stay in step.
        String podcastFilename = "podcast_" + podcast.getFilename();
        String mediaDir = assetUtil.getMediaDirectory(1).getPath();
        mPodcastIsDownloaded = new AssetUtil(getContext()).assetDownloaded(mediaDir+"/"+podcastFilename);

        // mPodcastIsDownloaded must be set before this call, because prepareButtons picks the
        // button icon from it.
        prepareButtons(view, podcast);
        prepSeekBar(view);
        prepareUi(view, podcast);

      } else {
        Log.e("MonaLisaApp", "Could not find podcast with ID: " + id + "in local podcast map.");
      }
    } else {
      Log.e("MonaLisaApp", "PodcastDetailFragment: No ID");
    }

    return view;
  }

  private void prepSeekBar(View view) {
    mSeekbarAudio = view.findViewById(R.id.podcast_seekbar_audio);
    mSeekbarAudio.setVisibility(View.GONE);
    mSeekbarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded, so the programmatic reset to 0 on each play or stop click
        // does not change the position that gets sent.
        if (fromUser) userSelectedPosition = progress;
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // A SEEK intent is sent only when the user releases the thumb and the file exists locally.
        // It carries the position from the last drag, or 0 if there was none.
        if(mPodcastIsDownloaded) {
          Intent intent = new Intent(PodcastDetailFragment.this.getActivity().getApplication(), MediaService.class);
          intent.putExtra("ACTION", "de.brarifen.action.SEEK");
          intent.putExtra("POSITION", userSelectedPosition);
          PodcastDetailFragment.this.getActivity().startForegroundService(intent);
        }
      }

      private int userSelectedPosition = 0;
    });
  }


  private void prepareButtons(View view, Podcast podcast) {
    final Context context = getContext();
    final AssetUtil assetUtil = new AssetUtil(context);

    final String podcastFilename = "podcast_" + podcast.getFilename();
    final String podcastFileUrl = podcast.getMp3();
    final String mediaDir = assetUtil.getMediaDirectory(1).getPath();
    final FloatingActionButton buttonPlayMedia = view.findViewById(R.id.fab_podcast_detail);

    if (!mPodcastIsDownloaded) {
      buttonPlayMedia.setImageResource(R.drawable.ic_file_download_black_24dp);
    }

    // With an invalid URL the button is hidden and no listener is attached, so the podcast can be
    // neither downloaded nor played.
    if (!URLUtil.isValidUrl(podcastFileUrl)) {
      buttonPlayMedia.setVisibility(View.GONE);
    } else {
      buttonPlayMedia.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Once the file exists, each click toggles between playing and stopped according to
          // mPlaying.
          if (mPodcastIsDownloaded) {
            mSeekbarAudio.setProgress(0);
            if (mPlaying) {
              stopPlayback(context);
            } else {
              startPlayback(context);
            }
          } else {
            // On success the file is marked present and the toggle runs, which starts playback
            // while mPlaying is false. On failure mPodcastIsDownloaded stays false, so the next
            // click tries the download again.
            assetUtil.downloadAsset(podcastFileUrl, "/", podcastFilename, 1, new AssetUtil.AssetDownloadListener() {
              @Override
              public void onSuccess() {
                Log.i("MonaLisaApp", "PodcastDetailFragment::onSuccess: Starting playback after downloading");
                mPodcastIsDownloaded = true;
                mSeekbarAudio.setVisibility(View.VISIBLE);
                if (mPlaying) {
                  stopPlayback(context);
                } else {
                  startPlayback(context);
                }
              }

              @Override
              public void onFailure() {
                Log.e("MonaLisaApp", "PodcastDetailFragment::onFailure: Couldn't download asset.");
                gaTrackEvent("Audio", "Notfound", "Podcast: " + podcast.getTitle());
                Snackbar.make(view, R.string.couldnt_download_asset, Snackbar.LENGTH_SHORT).show();
              }
            });
            // This confirms the request at once; the result arrives later through the listener
            // above.
            Snackbar.make(view, R.string.download_started, Snackbar.LENGTH_LONG).show();
          }
        }

        // Only startPlayback and stopPlayback change mPlaying, so it records the last command sent
        // to MediaService.
        private void startPlayback(Context context) {
          gaTrackEvent("Audio", "Play", "Podcast: " + podcast.getTitle());

          // The PATH extra names the local file for the service to play.
          Intent intent = new Intent(context, MediaService.class);
          intent.putExtra("ACTION", "de.brarifen.action.PLAY");
          intent.putExtra("PATH", mediaDir + "/" + podcastFilename);

          context.startForegroundService(intent);

          buttonPlayMedia.setImageResource(R.drawable.ic_stop);
          mSeekbarAudio.setVisibility(View.VISIBLE);
          mPlaying = true;
        }

        private void stopPlayback(Context context) {
          gaTrackEvent("Audio", "Stop", "Podcast: " + podcast.getTitle());

          Intent intent = new Intent(context, MediaService.class);
          intent.putExtra("ACTION", "de.brarifen.action.STOP");

          context.startForegroundService(intent);

          // Stopping restores the music icon and hides the seek bar again.
          buttonPlayMedia.setImageResource(R.drawable.ic_music_note_black_24dp);
          mSeekbarAudio.setVisibility(View.GONE);
          mPlaying = false;
        }

      });
    }
  }

  private void prepareUi(View view, Podcast podcast) {
    /* Load the image into the image view using Glide library
     * Sets transition, center crop and caching*/
    ImageView imageView = view.findViewById(R.id.imageview_podcast_detail);
    // Passing the Application ties the Glide request to the application lifecycle rather than to
    // the fragment's.
    Glide.with(getActivity().getApplication()).load(podcast.getImage_url())
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions.centerCropTransform())
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .into(imageView);
    TextView textView = view.findViewById(R.id.textview_podcast_detail_text);
    // The description is parsed as HTML, so its markup renders as styled text rather than raw
    // tags.
    textView.setText(Html.fromHtml(podcast.getDescription(), Html.FROM_HTML_MODE_LEGACY));

    TextView textViewHeader = view.findViewById(R.id.textview_podcast_detail_header);
    textViewHeader.setText(podcast.getTitle());

    // The title goes on both the header text view and the collapsing toolbar.
    CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_podcast_detail);
    collapsingToolbarLayout.setTitle(podcast.getTitle());
  }
}
