/*
 * Lists the mp3 files in the app's files/sounds folder by name and lets SoundsDeleteAdapter record
 * the tapped row in the static checkedSound. The button deletes that row's file and relists. The
 * selection is a position into the adapter, so every reload resets it to -1 before the rows
 * change.
 */
package com.sytavo.smsrules;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the sounds in files/sounds; a tapped row is previewed and can be deleted.
 */
public class DeleteSoundFragment extends Fragment {

    /**
     * Position of the chosen row, set by SoundsDeleteAdapter; -1 when none.
     */
    public static int checkedSound = -1;

    private SoundsDeleteAdapter adapter;
    private File soundsFolder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_sound, container, false);
        soundsFolder = new File(getContext().getFilesDir(), "sounds");
        adapter = new SoundsDeleteAdapter(getContext(), new ArrayList<String>());
        ListView listView = view.findViewById(R.id.sound_delete_list_view);
        listView.setAdapter(adapter);
        loadSounds();

        Button deleteButton = view.findViewById(R.id.delete_sound_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been chosen yet, or the list was just reloaded.
                if (checkedSound < 0) {
                    Toast.makeText(getContext(), "Please select a sound", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rows hold names without the extension, so it is added back: row "siren" maps to
                // siren.mp3.
                File sound = new File(soundsFolder, adapter.getItem(checkedSound) + ".mp3");
                // A failed delete shows no message, but the list is still reloaded.
                if (sound.delete())
                    Toast.makeText(getContext(), "Sound Deleted", Toast.LENGTH_SHORT).show();
                loadSounds();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Sounds");
        // The drawer lives in the activity's layout and is reached from this view's root; getView
        // is set by now because onCreateView has run.
        NavigationView navigationView = Objects.requireNonNull(getView()).getRootView().findViewById(R.id.nav_view);
        navigationView.setCheckedItem(R.id.nav_sounds);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.onDestroy();
    }

    /**
     * Lists the sound names without ".mp3" and clears the selection.
     */
    private void loadSounds() {
        checkedSound = -1;
        adapter.clear();
        File[] files = soundsFolder.listFiles();
        // listFiles gives null when the folder is missing or unreadable; that case lists nothing.
        for (File file : files == null ? new File[0] : files) {
            // The anchored pattern strips only a trailing .mp3: "a.mp3.mp3" becomes "a.mp3".
            adapter.add(file.getName().replaceFirst("\\.mp3$", ""));
        }
    }
}
