/*
 * Lists the audio files in the hidden audio folder and plays one when its row is tapped. onCreate
 * renames any file whose name contains .tupihide so that text is dropped, stores each entry's
 * plain file path, and binds the list to AudioAdapter. A single MediaPlayer serves every tap:
 * playAudio loads and starts it, and the dialog's stop and play buttons drive that same instance.
 * onDestroy calls FileUtils.hideAudios and releases the player.
 */
package br.com.belvatra.whatsappmediasafe.galery;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.config.UILApplication;
import br.com.belvatra.whatsappmediasafe.entity.Galery;
import br.com.belvatra.whatsappmediasafe.filter.AudioFileFilter;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.util.ArrayList;

public class GaleryHiddenAudio extends Activity {

    /**
     * One player serves the whole activity. Each playAudio call reuses it for a new file, and
     * onDestroy releases it.
     */
    private MediaPlayer player;
    private ArrayList<Galery> audios;
    private ListView audioList;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_escondido);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Get tracker.
        ((UILApplication) getApplication()).getTracker(UILApplication.Tracker.APP_TRACKER);


        setTitle(R.string.galeria_audio_title);

        player = new MediaPlayer();

        audioList = (ListView) findViewById(R.id.listAudio);

        // Routes playback to the music stream, so the media volume controls it.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        AudioFileFilter audioFilter = new AudioFileFilter();
        audios = FileUtils.listGalleries(StoragePaths.hiddenAudioDir, audioFilter, true);

        for (Galery g : audios) {
            // contains and replace act on the text wherever it appears in the name, so
            // "a.opus.tupihide" becomes "a.opus". The entry keeps the name that renameFile
            // returns, and the path below is built from that name.
            if (g.getName().contains(".tupihide")) {
                g.setName(FileUtils.renameFile(StoragePaths.hiddenAudioDir, g.getName(), g.getName().replace(".tupihide", ""), 1));
            }
            g.setPath(StoragePaths.hiddenAudioDir + g.getName());
        }


        AudioAdapter adapter = new AudioAdapter(audios);
        audioList.setAdapter(adapter);
        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback starts before the dialog appears. Its buttons act on the same shared
                // player, so no dialog opens for a file that could not be played.
                if (!playAudio(position)) {
                    return;
                }
                final Dialog dialog = new Dialog(GaleryHiddenAudio.this);
                dialog.setContentView(R.layout.dialog_play_music);
                dialog.setTitle(getResources().getString(R.string.dialog_audio_player_title));
                TextView audioTitle = (TextView) dialog.findViewById(R.id.audioTextView);
                Button audioStop = (Button) dialog.findViewById(R.id.audioStop);
                final Button audioPlay = (Button) dialog.findViewById(R.id.audioPlay);

                audioTitle.setText(audios.get(position).getName());

                audioStop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stopped player cannot start again until it is prepared. The next row
                        // tap goes through playAudio, which prepares it again.
                        player.stop();
                        dialog.dismiss();
                    }
                });

                audioPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the label to match the state: "||" while playing and the
                        // other symbol while paused.
                        if (player.isPlaying()) {
                            player.pause();
                            audioPlay.setText("\u25BA");
                        } else {
                            player.start();
                            audioPlay.setText("||");
                        }
                    }
                });

                dialog.show();

            }
        });


    }

    public boolean playAudio(int position) {
        try {
            // reset returns the player to idle so a new source can be set, even after stop.
            // prepare is synchronous and blocks this thread until ready. On IOException the player
            // is left not started and false is returned.
            player.reset();
            player.setDataSource(audios.get(position).getPath());
            player.prepare();
            player.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the activity's visible span to Google Analytics, paired with the call in
        // onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideAudios runs on every destroy. The player is then stopped if it is playing, and
        // released, after which it must not be used.
        FileUtils.hideAudios();
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                retorno = true;
                finish();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground. A paused player, unlike a
        // stopped one, can be started again by the dialog's play button.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Keeps the same list object the activity built, so rows show the names as renamed in
     * onCreate.
     */
    public class AudioAdapter extends BaseAdapter {

        private ArrayList<Galery> audios;

        public AudioAdapter(ArrayList<Galery> audios) {
            this.audios = audios;
        }

        @Override
        public int getCount() {
            return audios.size();
        }

        @Override
        public Object getItem(int position) {
            return audios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AudioItemHolder itemHolder;

            // A new row is inflated and its TextView is cached in the tag. A recycled row reuses
            // that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_audio, parent, false);
                itemHolder = new AudioItemHolder();
                assert convertView != null;
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.nomeMidiaText);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (AudioItemHolder) convertView.getTag();
            }
            itemHolder.nameView.setText(audios.get(position).getName());
            return convertView;
        }
    }

    static class AudioItemHolder {
        TextView nameView;
    }

}
