/*
 * Bottom-sheet dialog that puts the reported item's name into its title and, on submit, opens a
 * configured link in an external viewer when the device is online, or shows a short toast
 * otherwise. The name arrives through the "name" fragment argument, which is read while the view
 * is built.
 */
package com.obnevel.peliculasyseries.ui.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.util.NetworkUtils;

public class ReportFragment extends BottomSheetDialogFragment {

    Button button_report_submit;
    TextView txt_title;
    String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, container, false);

        // Without arguments, name stays null and is passed as null into the title format.
        if (getArguments() != null) {
            name = getArguments().getString("name");
        }

        txt_title = v.findViewById(R.id.txt_title);
        txt_title.setText(getActivity().getString(R.string.reporting_msg, name));

        button_report_submit = v.findViewById(R.id.button_report_submit);
        button_report_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before launching, so the link only opens when it can
                // load; an offline tap just shows the message and leaves the sheet open.
                if (NetworkUtils.isConnected(requireActivity())) {
                    // redirect browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.messenger_url)));
                    // The flag asks the system to run the viewer in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }
}
