/*
 * Animation bar view that inflates a layout with a play/pause button, a seek bar drawn by custom
 * drawables, and labels for the range start, range end and shown time. It registers itself with
 * the presenter from getPresenter when attached to a window and unregisters when detached.
 * showStartEndNowDate works out where the device's current time falls in the range and stores that
 * as progressFraction; the progress drawable reads this field on every draw to split the track
 * into a solid past part and a dashed future part. User input arrives from the state button, from
 * seek bar changes through ProgressSeekListener, and from horizontal drags on the info label
 * through SeekTouchListener, and each is forwarded to the presenter.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.R;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public abstract class BaseAnimationBarPastAndFutureView extends LinearLayout implements AnimationBarContracts.IAnimationBarView
{
    private ImageButton stateButton;
    /**
     * Package-private so ProgressSeekListener can read its width, left edge and thumb when it
     * positions the info label.
     */
    SeekBar progressBar;
    TextView info;
    private TextView startInfo;
    private TextView endInfo;
    private TextView nowInfo;
    /**
     * Position of the current time within the range, from 0 to 1; the progress drawable treats
     * values under 0.0001 as having no past segment.
     */
    private float progressFraction = 0;
    /**
     * Spacer whose layout weight is set to the now fraction in showStartEndNowDate.
     */
    private View helperNow;
    int progress;
    /**
     * Seek bar progress captured at ACTION_DOWN on the info label; each later move adds its drag
     * offset to this base.
     */
    int startProgress;
    /**
     * Raw screen coordinates of the last touch down on the info label.
     */
    private float downX;
    private float downY;
    /**
     * The newline stacks the time over the AM/PM marker on two lines for the range labels, e.g.
     * 3:05 over PM, while timeFormatter keeps both on one line.
     */
    DateTimeFormatter rangeFormatter = DateTimeFormatter.ofPattern("h:mm\na");
    DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("h:mm a");

    @NonNull
    protected abstract AnimationBarContracts.IAnimationBarPresenter getPresenter();

    public BaseAnimationBarPastAndFutureView(Context context)
    {
        super(context);
        initView();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The presenter replays its date, progress and state into this view here, so the view
        // shows current values even if they were set before attachment.
        this.getPresenter().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getPresenter().onViewDetached();
    }

    @Override
    public void showDate(ZonedDateTime date)
    {

        // A null date leaves the previous text in place; the zone conversion makes the label show
        // device-local time whatever zone the value carries.
        if(date != null)
        {
            date = date.withZoneSameInstant(ZoneId.systemDefault());
            info.setText(date.format(timeFormatter));

        }

    }

    @Override
    public void showProgress(int progress)
    {
        progressBar.setProgress(progress);
    }

    @Override
    public void showStartEndNowDate(ZonedDateTime startDate, ZonedDateTime endDate, ZonedDateTime nowDate) {
        // Any null argument returns before the labels or progressFraction change, so the previous
        // range stays on screen.
        if (startDate == null || endDate == null || nowDate == null) {
            return;
        }

        String sStart = startDate.withZoneSameInstant(ZoneId.systemDefault()).format(rangeFormatter);
        String sEnd = endDate.withZoneSameInstant(ZoneId.systemDefault()).format(rangeFormatter);
        String dateTxt = nowDate.withZoneSameInstant(ZoneId.systemDefault()).format(rangeFormatter);

        startInfo.setText(sStart);
        endInfo.setText(sEnd);
        info.setText(dateTxt);
        // The bar position comes from the device clock, not from nowDate; nowDate only supplies
        // the info label text.
        ZonedDateTime now = ZonedDateTime.now();
        long timeSinceStart = ChronoUnit.SECONDS.between(startDate, now);
        long timeToEnd = ChronoUnit.SECONDS.between(now, endDate);
        long totalSecs = ChronoUnit.SECONDS.between(startDate, endDate);

        // Reset before choosing a case, so each call recomputes the marker and fraction from
        // scratch.
        nowInfo.setVisibility(View.GONE);
        this.progressFraction = 0;
        // 5*60 is 300 seconds; being within five minutes of the start on either side snaps the bar
        // to the start and labels it Now.
        if(Math.abs(timeSinceStart) <  5*60) {
            this.startInfo.setText("Now");
            this.showProgress(0);
        } else if (Math.abs(timeToEnd) <  5*60) {
            this.endInfo.setText("Now");
            this.showProgress(100);
            this.progressFraction = 1;
        } else {
            // Fraction of the range already elapsed; e.g. start 12:00, end 14:00, now 13:00 gives
            // 3600/7200 = 0.5 and progress 50. The comparisons below use the magnitude, snapping
            // to the start under 0.1 and to the end over 0.9.
            float fraction = (timeSinceStart/((float)totalSecs));
            if(Math.abs(fraction) < .1){
                this.startInfo.setText("Now");
                this.showProgress(0);
                this.progressFraction = 0;
            } else if (Math.abs(fraction) > .9) {
                this.endInfo.setText("Now");
                this.showProgress(100);
                this.progressFraction = 1;
            } else {
                this.progressFraction = fraction;
                nowInfo.setVisibility(View.VISIBLE);
                int progress = (int) (100 * fraction);
                this.showProgress(progress);
                // Zero width with the fraction as weight makes the spacer's share of the free
                // width follow the fraction.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, fraction);
                helperNow.setLayoutParams(layoutParams);
            }

        }

        // The labels start INVISIBLE in initView and become visible once a range has been shown.
        showInfoLabels();
        // Forces a redraw so the drawable picks up the new progressFraction even when the progress
        // value itself did not change.
        progressBar.invalidate();

    }

    @Override
    public void showState(AnimationBar.AnimationBarState state)
    {
        // A selected button means playing, and onStateButtonClick reads it that way; a STOPPED or
        // null state only deselects the button and leaves the labels and bar as they are.
        if(state == AnimationBar.AnimationBarState.PLAYING) {
            showInfoLabels();
            progressBar.setVisibility(VISIBLE);
            stateButton.setSelected(true);
        } else if (state == AnimationBar.AnimationBarState.PAUSED){
            showInfoLabels();
            progressBar.setVisibility(VISIBLE);
            stateButton.setSelected(false);
        } else {
            stateButton.setSelected(false);
        }
    }

    private void showInfoLabels() {
        info.setVisibility(VISIBLE);
        startInfo.setVisibility(VISIBLE);
        endInfo.setVisibility(VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView()
    {
        // Runs from every constructor and must finish before any show method runs, since those
        // methods use the views found here.
        final LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.vw_animation_bar_past_future, this, true);

        stateButton = findViewById(R.id.vw_animationbar_state_button);
        progressBar = findViewById(R.id.vw_animationbar_progress_seekbar);
        info =  findViewById(R.id.vw_animationbar_info);
        startInfo = findViewById(R.id.vw_animationbar_info_start);
        endInfo = findViewById(R.id.vw_animationbar_info_end);
        nowInfo = findViewById(R.id.vw_animationbar_info_now);
        helperNow = findViewById(R.id.vw_animationbar_info_now_helper);

        info.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
        // The labels stay hidden until a state or range is shown.
        info.setVisibility(INVISIBLE);
        startInfo.setVisibility(INVISIBLE);
        endInfo.setVisibility(INVISIBLE);
        nowInfo.setVisibility(INVISIBLE);

        // Returning false from this listener leaves the seek bar's own touch handling in effect.
        progressBar.setOnTouchListener(new NoOpTouchListener());
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        // set different drawables for the seek bar

        Drawable seekBarBackground = new SeekBarBackgroundDrawable(getContext());

        final Drawable seek = new ColorDrawable();
        // The wrapped ColorDrawable is never painted, because SeekBarProgressDrawable overrides
        // draw without calling the superclass.
        final Drawable progress = new SeekBarProgressDrawable(seek,Gravity.LEFT, ClipDrawable.HORIZONTAL, getContext());
        Drawable[] draws = { seekBarBackground, progress };

        LayerDrawable layers = new LayerDrawable(draws);
        // the ID's need to match the ID's in original SeekBar progress drawable
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layers);

        stateButton.setOnClickListener(this::onStateButtonClick);
        // Dragging the time label sideways scrubs the bar.
        info.setOnTouchListener(new SeekTouchListener());

    }

    /**
     * Converts the horizontal drag distance into a progress change relative to the value at touch
     * down; e.g. on a 500 px bar, dragging 125 px right from 20 gives 20 + 25 = 45. The presenter
     * gets the value read back from the seek bar after setProgress has clamped it to the bar's
     * range. Actions other than down and move return false and are not consumed.
     */
    private final class SeekTouchListener implements OnTouchListener {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startProgress = progressBar.getProgress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int progress = startProgress + (int) ((event.getRawX() - downX)/ progressBar.getWidth() * 100);
                    progressBar.setProgress(progress);
                    getPresenter().onProgressChanged(progressBar.getProgress());
                    break;
                default:
                    return false;
            }

            return true;
        }
    }

    public BaseAnimationBarPastAndFutureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public BaseAnimationBarPastAndFutureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void onStateButtonClick(View view)
    {
        // The button only asks the presenter for a state change; its selected look changes when
        // the presenter calls showState.
        if(!stateButton.isSelected()) {
            this.getPresenter().onPlayButtonClick();

        }
        else {
            this.getPresenter().onPauseButtonClick();

        }
    }

    /**
     * Draws the track as a bar one_dp tall, centred vertically and spanning the full width of the
     * bounds.
     */
    public class SeekBarBackgroundDrawable extends Drawable {
        private float strokeHeight;

        private Paint backgroundPaint = new Paint();

        public SeekBarBackgroundDrawable(Context context) {
            backgroundPaint.setColor(getResources().getColor(R.color.vw_bar_background_color));
            this.strokeHeight = context.getResources().getDimension(R.dimen.one_dp);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawRect(getBounds().left, getBounds().centerY() - strokeHeight/2F , getBounds().right, getBounds().centerY() + strokeHeight/2F, backgroundPaint);
        }

        @Override
        public void setAlpha(int i) {
            backgroundPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Progress layer that ignores the clip level and instead paints the whole track from
     * progressFraction and the seek bar's progress: solid grey up to now, dashed grey after it,
     * then blue over the part that has been played.
     */
    public class SeekBarProgressDrawable extends ClipDrawable {
        final int grey = Color.argb(255,149,152,154);
        final int blue = Color.argb(255,54,115,231);

        private float strokeSize;

        private final Paint unfilledCircles = new Paint();
        private final Paint unfilledLine = new Paint();
        private final Paint filledCircles = new Paint();
        private final Paint filledLine = new Paint();
        private Rect bounds;

        public SeekBarProgressDrawable(Drawable drawable, int gravity, int orientation, Context context) {
            super(drawable, gravity, orientation);
            strokeSize = context.getResources().getDimension(R.dimen.two_dp);
            // Lines are 1.5 times two_dp wide, and dashes are 5 stroke sizes long with gaps of 4.
            float strokeWidth = strokeSize*1.5F;
            unfilledCircles.setColor(grey);
            unfilledCircles.setStrokeWidth(strokeWidth);
            unfilledCircles.setStyle(Paint.Style.STROKE);
            unfilledCircles.setStrokeCap(Paint.Cap.ROUND);
            unfilledCircles.setPathEffect(new DashPathEffect(new float[]{strokeSize *5,strokeSize *4}, 5));

            unfilledLine.setColor(grey);
            unfilledLine.setStrokeWidth(strokeWidth);
            unfilledLine.setStyle(Paint.Style.STROKE);
            unfilledLine.setStrokeCap(Paint.Cap.ROUND);

            filledLine.setColor(blue);
            filledLine.setStrokeWidth(strokeWidth);
            filledLine.setStyle(Paint.Style.STROKE);
            filledLine.setStrokeCap(Paint.Cap.ROUND);

            filledCircles.setColor(blue);
            filledCircles.setStrokeWidth(strokeWidth);
            filledCircles.setStyle(Paint.Style.STROKE);
            filledCircles.setStrokeCap(Paint.Cap.ROUND);
            filledCircles.setPathEffect(new DashPathEffect(new float[]{strokeSize *5,strokeSize *4}, 5));
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Narrows the bounds to a strip strokeSize tall, inset by strokeSize on each side so
            // the round caps fit; after setBounds, getBounds returns the inset rect, so the strip
            // is rebuilt only when the seek bar assigns new bounds.
            if(bounds == null || !bounds.equals(getBounds())) {
                bounds = new Rect(getBounds().left + (int) strokeSize, (int)(getBounds().centerY()-strokeSize/2), getBounds().right - (int) strokeSize, (int)(getBounds().centerY()+strokeSize/2));
                this.setBounds(bounds);
            }

            float nowProgress = progressFraction; //now progress
            // Dividing by 100 matches the seek bar's default maximum of 100.
            float currentProgress = progressBar.getProgress()/(float)100; //current progress
            // With the current time at the start, the whole track is solid grey and no dashed
            // future part is drawn.
            if(nowProgress < .0001F) {
                canvas.drawLine(getBounds().left, getBounds().centerY(), getBounds().left + getBounds().width(), getBounds().centerY(), unfilledLine);
            }else {
                canvas.drawLine(getBounds().left, getBounds().centerY(), getBounds().left + getBounds().width()*nowProgress, getBounds().centerY(),unfilledLine );

                // draw dashed line to end
                Path path = new Path();
                path.moveTo(getBounds().left + getBounds().width()*nowProgress, getBounds().centerY());
                path.lineTo(getBounds().right, getBounds().centerY());


                canvas.drawPath(path, unfilledCircles);
            }

            // draw up to current progression
            if(nowProgress > .0001F && currentProgress > nowProgress){
                // draw line up to now
                // draw dashed line from now to current
                Path path = new Path();
                path.moveTo(getBounds().left + getBounds().width()*nowProgress, getBounds().centerY());
                path.lineTo(getBounds().left + getBounds().width()*currentProgress, getBounds().centerY());
                canvas.drawPath(path, filledCircles);
                canvas.drawLine(getBounds().left, getBounds().centerY(), getBounds().left + getBounds().width()*nowProgress, getBounds().centerY(),filledLine );
            } else {
                // draw up to current progression
                canvas.drawLine(getBounds().left, getBounds().centerY(), getBounds().left + getBounds().width()*currentProgress, getBounds().centerY(),filledLine );
            }

        }

        @Override
        public void setAlpha(int i) {
            // One alpha value is applied to all four paints.
            unfilledCircles.setAlpha(i);
            unfilledLine.setAlpha(i);
            filledLine.setAlpha(i);
            filledCircles.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

}
