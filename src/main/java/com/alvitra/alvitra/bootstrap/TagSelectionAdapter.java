/*
 * Shows each tag name as a toggle button in a RecyclerView and records which names are switched
 * on. The owner fills tagList before attaching the adapter. checkedList holds the selected names
 * and is what getSelected hands back. Binding sets each recycled button from checkedList, so a
 * selection survives scrolling.
 */
package com.alvitra.alvitra.bootstrap;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitra.alvitra.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TagSelectionAdapter extends RecyclerView.Adapter {

    /**
     * Public and filled directly by the caller; its order defines the item positions.
     */
    public ArrayList<String> tagList = new ArrayList<>();
    /**
     * Holds tag names, not positions, in the order they were switched on; unchecking a tag removes
     * it by value, dropping its first match.
     */
    public ArrayList<String> checkedList = new ArrayList<>();

    class TagViewHolder extends RecyclerView.ViewHolder {
        public ToggleButton button;

        public TagViewHolder(View view) {
            super(view);
            button = view.findViewById(R.id.toggleButton);
        }
    }

    HashMap<Integer, TagViewHolder> mHolders = new HashMap<>();

    public TagSelectionAdapter() {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_tag, parent, false);
        TagViewHolder tagViewHolder = new TagViewHolder(view);
        return tagViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mHolders.put(position, (TagViewHolder)holder);
        initTag((TagViewHolder) holder, position);
        Log.i("Alvitra", "creation?");
    }

    private void initTag(TagViewHolder holder, final int position ) {
        final String tagName = tagList.get(position);
        // The tag name is set as the text for both states and as the current text, so the label
        // stays the tag name instead of the default on/off text.
        holder.button.setTextOn(tagName);
        holder.button.setTextOff(tagName);
        holder.button.setText(tagName);

        // A recycled button shows this tag's state; the old listener is dropped first so the
        // change is not counted as a toggle.
        holder.button.setOnCheckedChangeListener(null);
        holder.button.setChecked(checkedList.contains(tagName));

        holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener is attached only after setChecked above, so this fires only when
                // the user toggles, and each check adds the name once.
                if(b == true){
                    // add the tag to the checked list
                    checkedList.add(tagList.get(position));
                }
                else {
                    // remove the tag from the checked list
                    checkedList.remove(tagList.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * Returns the live list itself, not a copy, so later toggles show up in a list the caller
     * already holds.
     */
    public ArrayList<String> getSelected() {
        return checkedList;
    }

}
