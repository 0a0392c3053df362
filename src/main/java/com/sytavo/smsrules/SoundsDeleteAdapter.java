package com.sytavo.smsrules;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Same layout as SoundsAdapter, but the selection is tracked by position in DeleteSoundFragment so
 * that row can be deleted.
 */
class SoundsDeleteAdapter extends ArrayAdapter<String> {
    private int item;
    /**
     * One preview player is shared by all rows and reset before each play.
     */
    MediaPlayer mp      = new MediaPlayer();

    /*******************************************************************************************************************
     ********        Constructor
     ************************************************************/

    public SoundsDeleteAdapter(Context context, ArrayList<String> sounds)
    {
        super(context, 0, sounds);
    }

    /**
     * Stops and frees the player; mp is null afterwards.
     */
    public void onDestroy()
    {
        if (this.mp != null)
        {
            if (this.mp.isPlaying())
            {
                this.mp.stop();
            }

            this.mp.reset();
            this.mp.release();
            this.mp = null;
        }
    }


    /*******************************************************************************************************************
     ********        Override the default getView method to build our custom item view
     ************************************************************************************************************/
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        // Get the data to be displayed for this row
        final String sound = getItem(position);

        if(convertView==null)
        {
            // We actually need to create a new view for this row.
            LayoutInflater li = LayoutInflater.from(getContext());
            convertView = li.inflate(R.layout.item_sound_list, parent, false);
        }

        // do the following with or without creating the item view

        // Associate the data for this row to the UI objects of this row's layout view
        TextView sName = convertView.findViewById(R.id.soundName);
        TextView sDuration = convertView.findViewById(R.id.soundDuration);
        RadioButton radioBtn = convertView.findViewById(R.id.soundId);

        sName.setText(Objects.requireNonNull(sound));

        String filePath = sound + ".mp3";
        String dirFilePath = getContext().getFilesDir() + "/sounds/" + filePath;
        // file Duration
        sDuration.setText(getAudioFileDuration(dirFilePath));

        // The checked state is taken from the stored position, not the view, because recycled rows
        // would otherwise keep a stale check.
        if (position == DeleteSoundFragment.checkedSound)
        {
            // The item at the selected position is checked
            radioBtn.setChecked(true);
        }
        else
        {
            // all other items are unchecked
            radioBtn.setChecked(false);
        }

        radioBtn.setTag(position);
        // Clears any listener on a recycled row so that setChecked above triggers nothing.
        radioBtn.setOnCheckedChangeListener(null);
        radioBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                playMedia(sound.concat(".mp3"));

                // Remember the selected position
                DeleteSoundFragment.checkedSound = (int) view.getTag();

                // Redraws all rows so only one of them shows as checked.
                SoundsDeleteAdapter.this.notifyDataSetChanged();
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Returns "Empty" on any read or parse failure.
     */
    public static String getAudioFileDuration(String path)
    {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try
        {
            mmr.setDataSource(path);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String audioDuration = milliSecondsToTimer(Long.parseLong(durationStr));

            mmr.release();

            return audioDuration;
        }
        catch (Exception e)
        {
            try { mmr.release(); } catch (Exception ignored) {}
            return "Empty";
        }
    }

    /**
     * For 3725000 ms this gives "1 hours: 2 minutes: 5.0 seconds".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        double seconds = ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000.0);
        // Add hours if there
        if (hours == 0) {
            finalTimerString = "";
            if (minutes > 0)
            {
                finalTimerString = minutes + " minutes: ";
            }
        } else {
            finalTimerString = hours + " hours: ";
            finalTimerString += minutes + " minutes: ";
        }

        // format to 1 decimal
        finalTimerString +=String.format("%.1f seconds", seconds);
        return finalTimerString;
    }

    /**
     * Plays the file from the app's sounds directory; failures are only logged.
     */
    private void playMedia(String file)
    {
        // play selected mediafile
        String dirFilePath = getContext().getFilesDir() + "/sounds/" + file;

        try
        {
            mp.reset();
            mp.setDataSource(dirFilePath);
            mp.prepare();
            mp.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
