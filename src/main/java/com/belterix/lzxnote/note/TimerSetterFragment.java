/*
 * Lets the user pick a timer length on three wheels and returns it to the host activity.
 * onViewCreated fills the hour, minute and second wheels with two-digit labels starting at 00, so
 * each wheel's position equals its number. A click on the activity's floating button converts the
 * positions to seconds and formats the length plus the current and finishing clock times. It
 * stores them as extras on the activity's intent with RESULT_OK and backs out.
 */
package com.belterix.lzxnote.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.utils.UIhelper;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimerSetterFragment extends Fragment {
    private WheelView.WheelViewStyle style;

    /**
     * Package-private so the generated ViewBinder can assign them.
     */
    @Bind(R.id.hour)
    WheelView hour;
    @Bind(R.id.minute)
    WheelView minute;
    @Bind(R.id.second)
    WheelView second;

    /**
     * Hour and minute only, so start and end drop seconds and carry no date.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm",Locale.CHINA);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timer_setter, container, false);
        ButterKnife.bind(this, view);

        // The button lives in the host activity's layout, not in the inflated fragment view.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hours = hour.getCurrentPosition();
                int minutes = minute.getCurrentPosition();
                int seconds = second.getCurrentPosition();
                // E.g. positions 1, 30 and 0 give 5400 seconds, so end is now plus 90 minutes.
                long time = hours * 3600 + minutes * 60 + seconds;
                String start = format.format(new Date());
                // An end past midnight wraps around: 23:50 plus 30 minutes reads 00:20.
                String end = format.format(new Date(System.currentTimeMillis() + time * 1000L));
                // The launching intent itself is reused as the result intent.
                Intent i = getActivity().getIntent();
                i.putExtra(TimerSetterActivity.EXTRA_LENGTH, formatLength());
                i.putExtra(TimerSetterActivity.EXTRA_START, start);
                i.putExtra(TimerSetterActivity.EXTRA_END, end);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * Same padding as the wheel labels: positions 1, 30 and 0 give "01:30:00".
     */
    private String formatLength() {
        StringBuilder builder = new StringBuilder();
        if(hour.getCurrentPosition() > 9){
            builder.append(hour.getCurrentPosition());
        }else{
            builder.append("0").append(hour.getCurrentPosition());
        }
        builder.append(":");
        if(minute.getCurrentPosition() > 9){
            builder.append(minute.getCurrentPosition());
        }else{
            builder.append("0").append(minute.getCurrentPosition());
        }
        builder.append(":");
        if(second.getCurrentPosition() > 9){
            builder.append(second.getCurrentPosition());
        }else{
            builder.append("0").append(second.getCurrentPosition());
        }
        return builder.toString();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One style object is shared by all three wheels, so it must exist before initWheel runs.
        style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.textSize = 16;

        // Counts of 24, 60 and 60 give positions 0 to 23, 0 to 59 and 0 to 59.
        initWheel(hour, 24, "时");
        initWheel(minute, 60, "分");
        initWheel(second, 60, "秒");
    }

    private void initWheel(WheelView wheelView, int maxCount,String extraText) {
        wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setWheelData(createNumberList(maxCount));
        wheelView.setExtraText(extraText,
                Color.parseColor("#0288ce"),
                UIhelper.sp2px(20),
                UIhelper.dp2px(30));
        wheelView.setStyle(style);
    }

    /**
     * Numbers below 10 get a leading zero, e.g. 7 becomes "07".
     */
    private List<String> createNumberList(int maxCount) {
        List<String> numberList = new ArrayList<>(maxCount);
        for (int i = 0; i < maxCount; i++) {
            if (i < 10) {
                numberList.add("0" + i);
            } else {
                numberList.add(String.valueOf(i));
            }
        }
        return numberList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
