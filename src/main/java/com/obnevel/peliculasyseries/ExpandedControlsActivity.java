package com.obnevel.peliculasyseries;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

// The cast framework's expanded controls for the media playing on the cast device
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
