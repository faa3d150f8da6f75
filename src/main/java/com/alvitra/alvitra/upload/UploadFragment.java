package com.alvitra.alvitra.upload;

import androidx.fragment.app.Fragment;

/**
 * The upload tab. MainActivity creates it, but no menu shows it.
 */
public class UploadFragment extends Fragment {
}
