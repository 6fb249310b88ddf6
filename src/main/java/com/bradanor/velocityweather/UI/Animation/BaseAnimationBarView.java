/*
 * Animation bar view with play/pause and now buttons, a seek bar, and a time label that follows
 * the thumb. It inflates its layout, registers with the presenter from getPresenter on window
 * attach and unregisters on detach, and forwards every user action to that presenter. The bar and
 * label stay hidden until showState reports PLAYING or PAUSED, and they are hidden again for any
 * other state, including null. A null date clears the label.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.R;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Locale;

public abstract class BaseAnimationBarView extends LinearLayout implements AnimationBarContracts.IAnimationBarView
{

    private ImageButton stateButton;
    private SeekBar seekBar;
    private Button nowButton;
    private TextView info;
    /**
     * Formats in the device's default time zone with US AM/PM markers; showDate first converts the
     * ZonedDateTime to a Date through its instant.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa", Locale.US);

    @NonNull
    protected abstract AnimationBarContracts.IAnimationBarPresenter getPresenter();

    public BaseAnimationBarView(Context context)
    {
        super(context);
        initView();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        this.getPresenter().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.getPresenter().onViewDetached();
    }

    @Override
    public void showDate(ZonedDateTime date)
    {

        if(date != null)
        {

            info.setText(this.timeFormat.format(Date.from(date.toInstant())));

        }
        else {
            info.setText("");
        }

    }

    @Override
    public void showProgress(int progress)
    {
        seekBar.setProgress(progress);
        positionInfo(progress);
    }

    private void positionInfo(int progress) {
        // The cast requires the label's layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) info.getLayoutParams();
        // Matches the 20 px padding set on the seek bar in initView.
        int progressOffset = 20;
        int w = seekBar.getWidth()-2*progressOffset;
        // Centres the label over the thumb; e.g. seek bar width 540 at left 0, progress 50, thumb
        // 40 wide, label 60 wide: w = 500, x = 250 + 20 = 270, margin = 0 + 20 - 30 + 270 = 260.
        // Widths read before layout are 0.
        int x = w*progress/100;
        // The compound assignment truncates the double result back to int.
        x += seekBar.getThumb().getBounds().width()*.5;
        layoutParams.leftMargin = ((int) (seekBar.getLeft() + progressOffset - info.getWidth()*.5 + x));
        info.setLayoutParams(layoutParams);
    }

    @Override
    public void showState(AnimationBar.AnimationBarState state)
    {
        if(state == AnimationBar.AnimationBarState.PLAYING) {
            info.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            stateButton.setSelected(true);
        } else if (state == AnimationBar.AnimationBarState.PAUSED){
            info.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            stateButton.setSelected(false);
        } else {
            info.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
            stateButton.setSelected(false);
        }
    }

    private void initView()
    {
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.vw_animation_bar, this, true);

        stateButton = findViewById(R.id.vw_animationbar_state_button);
        seekBar = findViewById(R.id.vw_animationbar_progress_seekbar);
        // Hidden until showState reports PLAYING or PAUSED.
        seekBar.setVisibility(INVISIBLE);
        nowButton = findViewById(R.id.vw_animationbar_now_button);
        info = findViewById(R.id.vw_animationbar_info);
        info.setVisibility(INVISIBLE);


        stateButton.setOnClickListener(view -> {
            if(!stateButton.isSelected()) {
                getPresenter().onPlayButtonClick();

            }
            else {
                getPresenter().onPauseButtonClick();

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags go to the presenter, so setProgress calls made from showProgress
                // are not echoed back; the label moves in both cases.
                if(fromUser) {
                    getPresenter().onProgressChanged(progress);
                }
                positionInfo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The presenter pauses playback as soon as the user starts dragging.
                getPresenter().onStartProgressChanged();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        // Horizontal padding that positionInfo takes into account through progressOffset.
        seekBar.setPadding(20,0,20,0);

        nowButton.setOnClickListener(view -> getPresenter().onNowButtonClick());
    }

    public BaseAnimationBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    public BaseAnimationBarView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initView();
    }
}
