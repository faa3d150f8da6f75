/*
 * Shows the news screen by inflating its layout and returning it without attaching, since the
 * fragment manager adds the returned view to the container.
 */
package com.alvitra.alvitra.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvitra.alvitra.R;

public class NewsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_news, container, false);
    }
}
