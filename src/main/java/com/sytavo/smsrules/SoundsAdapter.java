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
 * Lists the saved sounds as radio rows with their durations; choosing a row plays the sound and
 * stores the pick in AddRuleMain.
 */
class SoundsAdapter extends ArrayAdapter<String> {

    private int item;
    /**
     * A single player is reset before each preview, so starting a new preview stops the current
     * one.
     */
    MediaPlayer mp      = new MediaPlayer();

    /*******************************************************************************************************************
     ********        Constructor
     ************************************************************/

    public SoundsAdapter(Context context, ArrayList<String> sounds)
    {
        super(context, 0, sounds);
    }

    /**
     * Frees the preview player; after this call mp is null.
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

        // The checked state comes from the shared selected name, not from the view, because rows
        // are recycled and would keep an old check.
        if (AddRuleMain.mediaFile.equals(sound))
        {
            // The items we want to check will have the same text we selected each time
            radioBtn.setChecked(true);
        }
        else
        {
            // items with text that doesn't equal checkedText will be set to false
            radioBtn.setChecked(false);
        }

        radioBtn.setTag(position);
        // Clearing the listener keeps a recycled row from firing an old handler when setChecked
        // runs.
        radioBtn.setOnCheckedChangeListener(null);
        radioBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                playMedia(sound.concat(".mp3"));

                // The tag holds the row position set just above.
                AddRuleMain.checkedSound = (int) view.getTag();

                // Remember the selected sound
                AddRuleMain.mediaFile = sound;
                // Redraws every row so the previously checked radio button gets cleared.
                SoundsAdapter.this.notifyDataSetChanged();
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Returns the duration as text, or "Empty" when the file can't be read or has no duration
     * metadata.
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
     * For 75500 ms this gives "1 minutes: 15.5 seconds"; when hours are present, minutes appear
     * even if they are 0.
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
     * The file is resolved under the app's sounds directory in private storage.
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
