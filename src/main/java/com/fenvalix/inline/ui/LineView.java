/*
 * Draws one progress bar as a non-touchable overlay window along an edge of the screen, filling
 * part of its length from the latest sensor value. The sensor side calls update and hintFlag,
 * which store state and request a redraw. onDraw reads the configured Line to work out the bar
 * rectangle and its colour or shader, then adds any notch pie or notch detour, corner cuts, shadow
 * and flow particles. setLine must run before show and onDraw, because it turns the line's dp
 * settings into the pixel fields they read. show sizes the window and adds it through the
 * WindowManager, hide removes it, and refresh re-applies the stored layout params.
 */
package com.fenvalix.inline.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.LineAccessibilityService;
import com.fenvalix.inline.R;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.BatterySensor;
import com.fenvalix.inline.domain.DownloadProgressSensor;
import com.fenvalix.inline.domain.ISensor;
import com.fenvalix.inline.domain.Line;
import com.fenvalix.inline.domain.MediaProgressSensor;

public class LineView extends View implements ISensor.ISensorListener {

    /**
     * Assigned only in show. onDraw, hide and refresh read it, so no drawing or window call may
     * happen before the first show.
     */
    private WindowManager windowManager;
    /**
     * Own visibility flag returned by the isShown override. It is set after addView succeeds and
     * cleared after removeView.
     */
    private boolean shown = false;

    private Line line;
    /**
     * Set in setLine to the inverse of the line's never-hide option. When true, onDraw polls the
     * system bar insets to detect fullscreen.
     */
    private boolean isHideInFullscreen = false;
    /**
     * Latest sensor reading. onDraw treats it as a fraction where 1 fills the maximum length, and
     * clamps the bar length to 0..maximum.
     */
    private double value = 0;

    /**
     * Forces the high colour for the plain style and for the pie's plain branch. hide resets it to
     * false.
     */
    private boolean isForceDrawHighColor = false;
    /**
     * True when the last inset check found both status and navigation bar insets at zero. onDraw
     * then skips the bar unless the line is set never to hide.
     */
    private boolean transparent = false;
    /**
     * Cutout rectangle from settings, or null unless the line is TOP with the AROUND or
     * PUNCH_HOLE_PIE strategy (see setLine).
     */
    private Rect notch;
    private RectF notchRectF;
    /**
     * Corner rounding for the notch detour path, in dp. It is read once in the constructor and
     * turned into cornerPathEffect in setLine.
     */
    private int notchRadius;
    /**
     * How far, in dp, the detour's sides slant inward as they go down around the cutout.
     */
    private int notchSkew;

    /**
     * Blurred paint used for the shadow. setLine gives it a colour and an OUTER blur, so only the
     * glow outside the shape is painted.
     */
    private Paint shadownPaint = new Paint();
    private Paint shadownPaint2 = new Paint();
    /**
     * Filled in show with the real display metrics. It sizes the window and limits the shadow's
     * right edge.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Line thickness in pixels, converted in setLine; -1 until then. The name notwithstanding,
     * every use in onDraw treats it as pixels.
     */
    private int thickDp = -1;
    private int offset;
    private int thick;
    private Paint linePaint = new Paint();
    /**
     * Its CLEAR transfer mode erases whatever it covers to full transparency. onDraw uses it to
     * cut corners and notch shapes out of the bar.
     */
    private Paint deletePaint = new Paint();
    private Paint particlePaint = new Paint();

    /**
     * Time of the last inset check in onDraw. Checks run at most once every 500 ms, and -1 forces
     * the first one.
     */
    private long fullScreenRefreshTs = -1;

    /**
     * Rounds the corners of the notch detour paths. It is rebuilt in setLine from notchRadius.
     */
    private CornerPathEffect cornerPathEffect;

    /**
     * Corner rounding in pixels. setLine replaces it, and it stays 0 unless the line is TOP,
     * BOTTOM or of CORNER_RADIUS type.
     */
    private int cornerRadiusPx = getDeviceIndependent(24);

    /**
     * The single set of window parameters. The constructor sets type, format and alpha, show sets
     * flags, gravity and size, and refresh re-sends it unchanged.
     */
    private WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

    /**
     * Listener callback. It does not invalidate, so the flag only takes effect on the next redraw.
     */
    @Override
    public void hintFlag(boolean isForceDrawHighColor) {
        this.isForceDrawHighColor = isForceDrawHighColor;
    }

    private int getLayoutParamsHeight() {
        return mLayoutParams.height;
    }
    private int getLayoutParamsWidth() {
        return mLayoutParams.width;
    }

    private void setLayoutParamsHeight(int height) {
        mLayoutParams.height = height;
    }
    private void setLayoutParamsWidth(int width) {
        mLayoutParams.width = width;
    }
    /**
     * Creates the overlay's window parameters. The flags let touches and focus pass through to
     * whatever lies below, and the translucent format lets the cleared pixels show through.
     */
    public LineView(Context context) {
        super(context);

        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the window type depends on whether the view was created by
            // the accessibility service (see getOverlayType).
            mLayoutParams.type = getOverlayType();
        } else mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // On Android 12 and later, touches that pass through an untrusted overlay are blocked when
        // its opacity is above 0.8. With no accessibility service instance the window is kept just
        // under that limit; otherwise it stays fully opaque.
        if(isAndroid12OrLater() && LineAccessibilityService.getInstance() == null) {
            mLayoutParams.alpha = 0.79f;
        } else {
            mLayoutParams.alpha = 1f;
        }
        // Notch shape settings are read only here. A change to them takes effect only in a newly
        // constructed view.
        notchRadius = AppContext.settings().getNotchRadius();
        notchSkew = AppContext.settings().getNotchSkew();

        deletePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Shadow size in dp. It sets the blur radius and the extra room show adds to the window's
     * thickness.
     */
    public static int SHADOW_SIZE = 4;

    /**
     * Converts dp to pixels with the application's display density, rounding half up. For example,
     * 4 dp at density 2.625 gives 10.5 + 0.5, which truncates to 11 px.
     */
    public static int getDeviceIndependent(int value) {
        return (int) (value * AppContext.getInstance().getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when this view was constructed with the accessibility service as its context.
     */
    private boolean isAccessibility() {
        return getContext() instanceof LineAccessibilityService;
    }

    /**
     * Picks TYPE_ACCESSIBILITY_OVERLAY when created by the accessibility service. Otherwise it
     * picks TYPE_APPLICATION_OVERLAY on O and later, and TYPE_SYSTEM_OVERLAY before that.
     */
    private int getOverlayType(boolean isAccessibility) {
        Logger.logInfo("DDC: lockView().getOverlayType accessibility "+ isAccessibility+" isA "+isAccessibility());
        if (isAccessibility) {
            return WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
    }

    private int getOverlayType() {
        return getOverlayType(isAccessibility());
    }

    private float getShadowOffset() {
        return getDeviceIndependent(SHADOW_SIZE);
    }

    /**
     * Paints moving highlight blocks along the stretch beside the bar. The position comes from the
     * wall clock, and the method schedules no redraw of its own, so the blocks advance only when
     * the view is redrawn for some other reason.
     */
    private void drawChargingFlowParticles(Canvas canvas, float barX, float barY,
                                           float barW, float barH, int barWidthPx, int barHeightPx, int particleColor) {
        long animationTime = System.currentTimeMillis();
        // Four blocks spaced 750 ms apart over a 3000 ms cycle, so they sit a quarter of the path
        // apart at any moment.
        int particleCount = 4;
        long particleInterval = 3000 / particleCount;
        long particleLifetime = 3000;

        // Particle width is at least 1.5 times the line thickness or 4dp
        float particleWidth = Math.max(thickDp * 1.5f, getDeviceIndependent(4));

        // The block colour is the line's high colour with alpha, passed in by onDraw. Its alpha is
        // overwritten per block below.
        particlePaint.setColor(particleColor);
        particlePaint.setStyle(Paint.Style.FILL);

        // Determine direction based on line orientation
        boolean isHorizontal = line.isPositionTopBottom();
        float startPoint, endPoint;

        // With END alignment the blocks run from x = 0 toward the bar's left edge. Otherwise they
        // run from the far limit (the view width for CENTER, the maximum bar length for the rest)
        // back to the bar's right edge.
        if (isHorizontal) {
            // Horizontal line (TOP or BOTTOM position)
            if (line.getAlignment() == Line.Alignment.END) {
                startPoint = 0;
                endPoint = barX;
            } else {
                startPoint = line.getAlignment() == Line.Alignment.CENTER ? getWidth() : barWidthPx;
                endPoint = barX + barW;
            }

            // Example: with a block width of 12 px the path must be at least 24 px long, or
            // nothing is drawn.
            float distance = Math.abs(endPoint - startPoint);
            if (distance < particleWidth * 2) return; // Don't draw if too short

            // Draw multiple overlapping particles with continuous flow
            for (int i = 0; i < particleCount; i++) {
                // Continuous progress through the cycle (0.0 to 1.0)
                float progress = ((animationTime + i * particleInterval) % particleLifetime) / (float) particleLifetime;

                // Calculate exact position based on progress
                float particleX = startPoint + (endPoint - startPoint) * progress;

                // Calculate particle start and end points
                float flowDirection = 1f;

                // The direction is fixed at 1, so each block spans particleWidth past its
                // position. The min/max pair below keeps left no greater than right either way.
                float actualStart = particleX + (flowDirection * particleWidth);
                float actualEnd = particleX;

                // Calculate rectangle coordinates
                float left = Math.min(actualStart, actualEnd);
                float right = Math.max(actualStart, actualEnd);

                // Fade out gradually with progress
                int alpha = (int)(255 * (1.0f - progress * 0.3f));
                alpha = Math.min(255, Math.max(30, alpha));
                particlePaint.setAlpha(alpha);

                canvas.drawRect(left, barY, right, barY + barH, particlePaint);
            }
        } else {
            // Vertical line (LEFT or RIGHT position)
            if (line.getPosition() != Line.Position.LEFT && line.getPosition() != Line.Position.RIGHT) return;

            // Mirrors the horizontal case along y. Here every non-END alignment, CENTER included,
            // starts from the maximum length passed in.
            if (line.getAlignment() == Line.Alignment.END) {
                startPoint = 0;
                endPoint = barY;
            } else {
                startPoint = barHeightPx;
                endPoint = barY + barH;
            }

            float distance = Math.abs(endPoint - startPoint);
            if (distance < particleWidth * 2) return; // Don't draw if too short

            // Draw multiple overlapping particles with continuous flow
            for (int i = 0; i < particleCount; i++) {
                // Continuous progress through the cycle (0.0 to 1.0)
                float progress = ((animationTime + i * particleInterval) % particleLifetime) / (float) particleLifetime;

                // Calculate exact position based on progress
                float particleY = startPoint + (endPoint - startPoint) * progress;

                // Calculate particle start and end points
                float flowDirection = 1f;

                float actualStart = particleY + (flowDirection * particleWidth);
                float actualEnd = particleY;

                // Calculate rectangle coordinates
                float top = Math.min(actualStart, actualEnd);
                float bottom = Math.max(actualStart, actualEnd);

                // Fade out gradually with progress
                int alpha = (int)(255 * (1.0f - progress * 0.3f));
                alpha = Math.min(255, Math.max(30, alpha));
                particlePaint.setAlpha(alpha);

                canvas.drawRect(barX, top, barX + barW, bottom, particlePaint);
            }
        }
    }

    /**
     * A colour that already has its own transparency keeps that alpha; an opaque colour takes the
     * line alpha instead. On Android 12 and later the result is scaled by 1.25 and capped at 255,
     * so 160 becomes 200 and 220 becomes 255.
     */
    private int getColorWithAlpha(int color, int alpha) {
        if (Color.alpha(color) != 255) {
            alpha = Color.alpha(color);
        }
        int newAlpha = isAndroid12OrLater() ? Math.min(Math.round(alpha*1.25f), 255) : alpha;
        return Color.argb(newAlpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Also matches a preview build whose codename is "S".
     */
    private boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || "S".equals(Build.VERSION.CODENAME);
    }

    /**
     * Draws the whole overlay on each invalidate. It needs setLine and show to have run, because
     * it reads line, windowManager and the pixel fields they set.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // On Android R and later, while shown and set to hide in fullscreen, this reads the
        // current status and navigation bar insets at most every 500 ms. A draw inside that window
        // reuses the previous result.
        if (isHideInFullscreen &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                windowManager != null &&
                isShown()
                && (fullScreenRefreshTs == -1 || System.currentTimeMillis() - fullScreenRefreshTs > 500)) {

            int showingType = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
            int top = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsets(showingType).top;
            int bottom = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsets(showingType).bottom;


            // Both insets at zero is treated as fullscreen. The flag is read further down in this
            // same draw.
            if (top == 0 && bottom == 0) {
                transparent = true;
            } else {
                transparent = false;
            }
            fullScreenRefreshTs = System.currentTimeMillis();
        }
        canvas.drawColor(Color.argb(0, 0, 0, 0));

        // Portrait is decided from the display size, not from this window's size.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();

        boolean portrait = width < height;

        double fraction = value;
        // Thresholds are stored as percentages. High 80 and low 20 give 0.8 and 0.2, and a middle
        // of 0.5.
        float high = (float) (line.getHigh() / 100d);
        float low = (float) (line.getLow() / 100d);

        float middle = (high + low) / 2f;

        // Low, middle and high colours with the line alpha applied. They feed the gradients,
        // segments and particles.
        int lowColorWithAlpha = getColorWithAlpha(line.getColorLow(), line.getAlpha());
        int highColorWithAlpha = getColorWithAlpha(line.getColorHigh(), line.getAlpha());
        int middleColor = getColorWithAlpha(line.getColor(), line.getAlpha());
        float notchHorizontalOffset = 0f;

        // The setting is scaled down by 4 and shifts the notch edges and the pie centre
        // horizontally.
        notchHorizontalOffset = AppContext.settings().getNotchHorizontalOffset() / 4f;

        // left and right are the shifted cutout edges used by the notch detour, or 0 when there is
        // no notch.
        float left = notch != null ? notch.left + notchHorizontalOffset : 0f;
        float right = notch != null ? notch.right + notchHorizontalOffset : 0f;

        // Inverting mirrors the fill, so 0.3 draws as 0.7. Colour thresholds below also compare
        // against the inverted value.
        if (line.isInvert()) {
            fraction = 1d - fraction;
        }

        // CORNER_RADIUS lines paint each screen corner square and then clear a circle of the same
        // radius inside it. Only the area outside the arc stays painted, which makes the screen
        // corners look rounded. Example: with a radius of 63 px, a square from 0 to 63 is filled
        // and a circle centred at (63, 63) removes all of it except the corner tip.
        if (line.getType() == Line.Type.CORNER_RADIUS) {
            if (cornerRadiusPx > 0) {
                int cornerRadius = cornerRadiusPx;
                linePaint.setAntiAlias(true);
                deletePaint.setAntiAlias(true);

                // TOP and TOP_NOTCH lines round the two upper corners; every other position rounds
                // the two lower ones.
                if (line.getPosition() == Line.Position.TOP || line.getPosition() == Line.Position.TOP_NOTCH) {
                    canvas.drawRect(0, 0, cornerRadius, cornerRadius, linePaint);
                    canvas.drawRect(getWidth() - cornerRadius , 0, getWidth(),cornerRadius, linePaint);
                    canvas.drawCircle(cornerRadius, cornerRadius, cornerRadius, deletePaint);
                    canvas.drawCircle(getWidth() - cornerRadius, cornerRadius, cornerRadius, deletePaint);

                } else {
                    canvas.drawRect(0, getHeight() - cornerRadius, cornerRadius, getHeight(), linePaint);
                    canvas.drawRect(getWidth() - cornerRadius , getHeight() - cornerRadius, getWidth(), getHeight(), linePaint);
                    canvas.drawCircle(cornerRadius, getHeight() - cornerRadius, cornerRadius, deletePaint);
                    canvas.drawCircle(getWidth() - cornerRadius, getHeight() - cornerRadius, cornerRadius, deletePaint);
                }
                // Returns before the bar logic. When the radius is 0, a CORNER_RADIUS line draws
                // nothing, because the bar branch is an else-if.
                return;
            }
        } else if (!isTransparent() || line.isNeverHide()) {

            int highPx = Math.round(getWidth() * high);
            final int lowPx = Math.round(low * getWidth());
            // The maximum length is a fraction of the view's size. It is used as a width for
            // horizontal lines and as a height for vertical ones: 0.5 on a 1080 px wide view gives
            // 540.
            int maxWidthPx = Math.round(line.getMaxWidth() * getWidth());
            int maxHeightPx = Math.round(line.getMaxWidth() * getHeight());


            float barX = 0, barY = 0, barW = -1, barH = -1;

            if (line.isPositionTopBottom()) {
                // Bar length is the fraction of the maximum, clamped to 0..maximum and rounded.
                // Example: 0.37 × 540 = 199.8 gives 200; 1.2 gives 540; a negative value gives 0.
                barW = (int) Math.round(Math.max(Math.min(maxWidthPx * fraction, (double) maxWidthPx), 0));
                barH = thickDp;

                // START with a partial maximum anchors the bar's right end at the maximum length,
                // so it grows leftward. Example: a maximum of 540 and a length of 200 give barX =
                // 340.
                if (line.getMaxWidth() < 1 && line.getAlignment() == Line.Alignment.START) {
                    barX = maxWidthPx - barW;
                }
                // END with a partial maximum fixes the bar's start at the beginning of the last
                // maximum-length stretch, so it grows rightward. With a full maximum the bar is
                // right-aligned and grows leftward.
                if (line.getAlignment() == Line.Alignment.END) {
                    if (line.getMaxWidth() < 1) {
                        barX = getWidth() - maxWidthPx;
                    } else {
                        barX = getWidth() - barW;
                    }
                }
                if (line.getAlignment() == Line.Alignment.CENTER) {
                    barX = (getWidth() - barW) / 2;
                }

                // A top bar sits offset dp below the window's top edge. A bottom bar sits offset
                // plus thickness up from the window's bottom edge, with the sum converted to
                // pixels in one step.
                if (line.isPositionTop()) {
                    barY = getDeviceIndependent(line.getOffset());
                } else if (line.isPositionBottom()) {
                    barY = getHeight() - getDeviceIndependent(line.getOffset() + line.getThick());
                }

            } else if (line.getPosition() == Line.Position.LEFT || line.getPosition() == Line.Position.RIGHT) {
                // Vertical lines apply the same clamping and alignment rules along y, using the
                // maximum height.
                barH = (int) Math.round(Math.max(Math.min(maxHeightPx * fraction, (double) maxHeightPx), 0));
                barW = thickDp;

                if (line.getMaxWidth() < 1 && line.getAlignment() == Line.Alignment.START) {
                    barY = maxHeightPx - barH;
                }
                if (line.getAlignment() == Line.Alignment.END) {
                    if (line.getMaxWidth() < 1) {
                        barY = getHeight() - maxHeightPx;
                    } else {
                        barY = getHeight() - barH;
                    }
                }
                if (line.getAlignment() == Line.Alignment.CENTER) {
                    barY = (getHeight() - barH) / 2;
                }

                // A LEFT line sits offset dp in from the window's left edge.
                if (line.getPosition() == Line.Position.LEFT) {
                    barX = getDeviceIndependent(line.getOffset());
                } else {
                    // A RIGHT line sits offset plus thickness in from the right edge of this
                    // window, so a shadow gets its room on the inner side.
                    barX = getWidth() - getDeviceIndependent(line.getOffset() + line.getThick());
                }
            }

            // The pie strategy draws a wedge centred on the cutout instead of a straight bar.
            // Every path through it returns, so it skips corner cuts, shadow rectangle and
            // particles.
            if (notch != null && line.getNotchStrategy() == Line.NotchStrategy.PUNCH_HOLE_PIE) {

                if (portrait) {
                    // The wedge radius is half the cutout width plus the thickness minus 10 dp.
                    // Example: an 80 px cutout, 30 px thickness and 26 px for 10 dp give r = 40 +
                    // 4 = 44.
                    float topMargin = getDeviceIndependent(line.getOffset());
                    float pieOffset = thickDp - getDeviceIndependent(10);

                    float r = ((notch.right - notch.left) / 2f) + pieOffset;
                    float notchVerticalOffset = AppContext.settings().getNotchVerticalOffset() / 4f;

                    // The centre is the cutout's middle, moved down by a quarter of the vertical
                    // offset setting and by the line offset when drawn.
                    float cx = (notch.left + notch.right) / 2f;
                    float cy = (notch.top + notch.bottom) / 2f + notchVerticalOffset;

                    // Angles run clockwise from three o'clock, so END starts at the right (0),
                    // START at the left (180) and CENTER at the top (270).
                    float startAngle = 270;
                    if (line.getAlignment() == Line.Alignment.END) {
                        startAngle = 0;
                    } else if (line.getAlignment() == Line.Alignment.START) {
                        startAngle = 180;
                    } else {
                        startAngle = 270f;
                    }
                    // Below half a turn the start moves to 30 or 150 degrees. Example: a maximum
                    // of 0.25 sweeps up to 90 degrees, and a fraction of 0.5 draws 45 degrees
                    // starting at 30.
                    if (line.getMaxWidth() < 0.5f) {
                        if (line.getAlignment() == Line.Alignment.END) {
                            startAngle = 30;
                        } else if (line.getAlignment() == Line.Alignment.START) {
                            startAngle = 150;
                        }
                    }


                    SweepGradient sweepGradient = null;

                    float sweep = 360 * line.getMaxWidth();

                    // SweepGradient positions are fractions of a full turn measured from angle 0,
                    // rotated further down so they count from the start angle.
                    if (Line.Style.GRADIENT.equals(line.getStyle())) {
                        int[] colors = new int[]{lowColorWithAlpha, middleColor, highColorWithAlpha};
                        float[] positions = new float[]{low, middle, high};
                        sweepGradient = new SweepGradient(cx + notchHorizontalOffset, cy + topMargin, colors, positions);
                        linePaint.setShader(sweepGradient);
                    } else if (Line.Style.SEGMENTS.equals(line.getStyle())) {
                        // Each threshold has two stops 0.0005 apart, which gives hard bands of
                        // low, middle and high colour instead of blends.
                        int[] colors = new int[6];
                        float[] positions = new float[6];

                        colors[0] = lowColorWithAlpha;
                        colors[1] = lowColorWithAlpha;
                        colors[2] = middleColor;
                        colors[3] = middleColor;
                        colors[4] = highColorWithAlpha;
                        colors[5] = highColorWithAlpha;

                        positions[0] = 0;
                        positions[1] = low;
                        positions[2] = low + .0005f;
                        positions[3] = high;
                        positions[4] = high + .0005f;
                        positions[5] = 1;

                        sweepGradient = new SweepGradient(cx + notchHorizontalOffset, cy + topMargin, colors, positions);
                        linePaint.setShader(sweepGradient
                        );

                    } else {
                        // Example with high 80 and low 20: a fraction of 0.85 (or a forced hint)
                        // uses the high colour, 0.5 the middle colour and 0.1 the low colour.
                        if (fraction >= line.getHigh() / 100d || isForceDrawHighColor) {
                            linePaint.setColor(getColorWithAlpha(line.getColorHigh(), line.getAlpha()));
                        } else if (fraction >= line.getLow() / 100d) {
                            linePaint.setColor(getColorWithAlpha(line.getColor(), line.getAlpha()));
                        } else {
                            linePaint.setColor(getColorWithAlpha(line.getColorLow(), line.getAlpha()));
                        }
                    }

                    // The drawArc overload with float bounds exists only from API 21. Below that
                    // nothing is drawn, and the landscape return below is reached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        double sw = Math.max(0, fraction);


                        // The shadow wedge is drawn first, with the same bounds and sweep, so the
                        // glow sits under the coloured wedge.
                        if (line.isShadow()) {
                            canvas.drawArc(cx - r + notchHorizontalOffset, cy - r + topMargin, cx + r + notchHorizontalOffset, cy + r + topMargin, startAngle, (float) sw * sweep, true, shadownPaint);
                        }


                        // Rotates the gradient about the wedge centre so its colour positions
                        // start at the arc's start angle; an angle of 0 needs no rotation.
                        if (sweepGradient != null && startAngle > 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(startAngle, cx + notchHorizontalOffset, cy + topMargin);
                            sweepGradient.setLocalMatrix(matrix);
                        }

                        // With useCenter set to true the arc is closed through the centre, giving
                        // a filled pie wedge.
                        canvas.drawArc(cx - r + notchHorizontalOffset, cy - r + topMargin, cx + r + notchHorizontalOffset, cy + r + topMargin, startAngle, (float) sw * sweep, true, linePaint);

                        return;
                    }
                }
                // The pie strategy draws nothing in landscape
                return;
            }

            // Gradient positions are fractions of the full maximum length, not of the current bar,
            // so the colour at the bar's tip reflects how full it is.
            if (Line.Style.GRADIENT.equals(line.getStyle())) {
                int[] colors = new int[]{lowColorWithAlpha, middleColor, highColorWithAlpha};
                float[] positions = new float[]{low, middle, high};

                // For the alignments where the bar grows toward the origin, the gradient runs from
                // the maximum corner back to (0, 0). That puts the low colour where the bar starts
                // growing.
                if ((line.getAlignment() == Line.Alignment.START && line.getMaxWidth() < 1) ||
                        (line.getAlignment() == Line.Alignment.END && line.getMaxWidth() >= 1)) {
                    linePaint.setShader(new LinearGradient(
                            maxWidthPx,
                            maxHeightPx,
                            0,
                            0,
                            colors, positions, Shader.TileMode.CLAMP));
                } else if (line.getAlignment() == Line.Alignment.CENTER) {
                    // CENTER uses a radial gradient from the bar's middle with half the larger
                    // maximum as its radius, so the colours change outward toward both ends.
                    linePaint.setShader(new RadialGradient(
                            barX + barW / 2,
                            barY + barH / 2,
                            Math.max(maxHeightPx, maxWidthPx) / 2,
                            colors, positions, Shader.TileMode.CLAMP));
                } else {
                    // All other alignments run the gradient forward from the bar's origin over the
                    // maximum length.
                    linePaint.setShader(new LinearGradient(
                            barX,
                            barY,
                            barX + maxWidthPx,
                            barY + maxHeightPx,
                            colors, positions, Shader.TileMode.CLAMP));
                }

            } else if (Line.Style.SEGMENTS.equals(line.getStyle())) {
                // Segments follow the same geometry with hard stops, as in the pie case.
                int[] colors = new int[]{lowColorWithAlpha, lowColorWithAlpha, middleColor, middleColor, highColorWithAlpha, highColorWithAlpha};
                float[] positions = new float[]{0, low, low + .0005f, high, high + .0005f, 1};

                if ((line.getAlignment() == Line.Alignment.START && line.getMaxWidth() < 1) ||
                        (line.getAlignment() == Line.Alignment.END && line.getMaxWidth() >= 1)) {
                    linePaint.setShader(new LinearGradient(
                            maxWidthPx,
                            maxHeightPx,
                            0,
                            0,
                            colors, positions, Shader.TileMode.CLAMP));
                } else if (line.getAlignment() == Line.Alignment.CENTER) {
                    linePaint.setShader(new RadialGradient(
                            barX + barW / 2,
                            barY + barH / 2,
                            Math.max(maxHeightPx, maxWidthPx) / 2,
                            colors, positions, Shader.TileMode.CLAMP));
                } else {
                    linePaint.setShader(new LinearGradient(
                            barX,
                            barY,
                            barX + maxWidthPx,
                            barY + maxHeightPx,
                            colors, positions, Shader.TileMode.CLAMP));
                }


            } else if (fraction >= line.getHigh() / 100d || isForceDrawHighColor) {
                // The plain style uses one solid colour chosen by the thresholds. setLine cleared
                // the shader, so this colour is what gets drawn.
                linePaint.setColor(getColorWithAlpha(line.getColorHigh(), line.getAlpha()));
            } else if (fraction >= line.getLow() / 100d) {
                linePaint.setColor(getColorWithAlpha(line.getColor(), line.getAlpha()));
            } else {
                linePaint.setColor(getColorWithAlpha(line.getColorLow(), line.getAlpha()));
            }

            // Handle corner radius if enabled
            if (cornerRadiusPx > 0 && cornerRadiusPx > thickDp) {
                // Top lines extend the colour from the bar's bottom down to two thirds of the
                // radius, rounded down first. Example: 63 / 3 × 2 = 42. It then clears beside the
                // bar and clears circles shrunk by the thickness at both upper corners. These
                // clears happen before the bar itself is drawn near the end, so the bar rectangle
                // is painted back over them.
                if (line.isPositionTop()) {
                    // For top line: cut the area between the line and the top of the screen
                    float lineY = barY + barH;
                    int cutHeight = cornerRadiusPx / 3 * 2;
                    float cutTop = lineY;
                    float cutBottom = cutHeight;

                    linePaint.setAntiAlias(true);
                    deletePaint.setAntiAlias(true);

                    // Now check if we can draw the corner cuts
                    if (cutBottom > cutTop) {
                        // Draw corner cuts using the deletePaint directly
                        int arcWidth = cornerRadiusPx - thickDp; // Width of the cut area

                        // Draw the main line rectangle
                        canvas.drawRect( barX, cutTop, barX + barW, cutBottom, linePaint);

                        // Clear the areas beside the line
                        canvas.drawRect(0, cutTop, barX, cutBottom, deletePaint);
                        canvas.drawRect(barX+barW, cutTop, getWidth(), cutBottom, deletePaint);

                        // Left top corner
                        canvas.drawCircle(cornerRadiusPx, cornerRadiusPx, arcWidth, deletePaint);

                        // Right top corner - draw directly with deletePaint
                        canvas.drawCircle(getWidth() - cornerRadiusPx, cornerRadiusPx, arcWidth, deletePaint);

                        canvas.drawRect(cornerRadiusPx, line.getThick(), getWidth() - cornerRadiusPx, cornerRadiusPx + line.getThick(), deletePaint);
                    }

                } else if (line.isPositionBottom()) {
                    linePaint.setAntiAlias(true);
                    deletePaint.setAntiAlias(true);

                    // Draw corner cuts using the deletePaint directly
                    int arcWidth = cornerRadiusPx - thickDp; // Width of the cut area

                    // Draw the main line rectangle
                    canvas.drawRect( barX, barY, barX + barW, 0, linePaint);

                    // Clear the areas beside the line
                    canvas.drawRect(0, barY, barX, 0, deletePaint);
                    canvas.drawRect(barX+barW, barY, getWidth(), 0, deletePaint);

                    // Left bottom corner
                    canvas.drawCircle(cornerRadiusPx, getHeight() - cornerRadiusPx, arcWidth, deletePaint);

                    // Right bottom corner - draw directly with deletePaint
                    canvas.drawCircle(getWidth() - cornerRadiusPx, getHeight() - cornerRadiusPx, arcWidth, deletePaint);

                    canvas.drawRect(cornerRadiusPx, barY, getWidth() - cornerRadiusPx, 0, deletePaint);
                }
            }

            // In portrait, a top bar whose vertical span lies within the cutout detours around it.
            // The outer shape is filled here, and the inner shape is cleared after the bar is
            // drawn, which leaves a band as thick as the line around the cutout.
            if (portrait && notch != null && line.getNotchStrategy() == Line.NotchStrategy.AROUND && barY >= notch.top && (barY + barH) <= notch.bottom) {
                // The sides of the shape slant inward by notchSkew dp while they run down past the
                // cutout's bottom.
                float w = getDeviceIndependent(notchSkew);
                linePaint.setPathEffect(cornerPathEffect);
                deletePaint.setPathEffect(cornerPathEffect);

                Path p = new Path();
                p.moveTo(left - thickDp, barY - notch.height());
                p.lineTo(left - thickDp, barY);
                p.lineTo(left - thickDp + w, notch.bottom + thickDp);
                p.lineTo(right + thickDp - w, notch.bottom + thickDp);
                p.lineTo(right + thickDp, barY);
                p.lineTo(right + thickDp, barY - barY - notch.height());
                p.lineTo(left - thickDp, barY - notch.height());
                canvas.drawPath(p, linePaint);

                // Clears the bar's rectangle and everything above it up to the bar's end. The
                // straight bar drawn afterwards repaints its own rectangle.
                canvas.drawRect(barX, barY, barX + barW, barY + barH, deletePaint);
                canvas.drawRect(0, 0, barX + barW, barY, deletePaint);


                linePaint.setPathEffect(null);
                deletePaint.setPathEffect(null);

                // Removes the detour beyond the filled length, so the band around the cutout
                // appears only where the bar has reached: left of the bar's end for START, the
                // rightmost bar length for END, and the middle for CENTER.
                if (line.getAlignment() == Line.Alignment.START) {
                    canvas.drawRect(barX + barW, 0, getWidth(), notch.bottom + thickDp, deletePaint);

                } else if (line.getAlignment() == Line.Alignment.END) {
                    canvas.drawRect(0, 0, getWidth() - barW, notch.bottom + thickDp, deletePaint);

                } else {
                    canvas.drawRect(0, 0, getWidth() / 2 - barW / 2, notch.bottom + thickDp, deletePaint);
                    canvas.drawRect(getWidth() / 2 + barW / 2, 0, getWidth(), notch.bottom + thickDp, deletePaint);
                }
            }

            // The shadow is built as a path and drawn before the bar so the blur sits beneath it.
            // With corner cuts it joins the bar rectangle with the corner extensions, each with
            // the corner circle taken out.
            if (line.isShadow()) {
                Path shadowPath = new Path();

                // Corner radius for shadows
                int cornerRadius = cornerRadiusPx;

                // Corner-cut shadows apply only when the radius exceeds the thickness, the same
                // rule as the fill above.
                if (cornerRadius > 0 && cornerRadius > thickDp) {
                    // Add the main rectangle area (excluding individual corner region)
                    if (barX + barW > barX) {
                        shadowPath.addRect(barX, barY, barX + barW, barY + barH, Path.Direction.CW);
                    }
                    int arcWidth = cornerRadius - thickDp; // Width of the cut area

                    if (line.isPositionTop()) {
                        // For top line: the cut reaches two thirds of the corner radius
                        float lineY = barY + barH;
                        int desiredCutHeight = cornerRadius / 3 * 2;
                        float cutBottom = desiredCutHeight;

                        // Matches the top fill: corner pieces are added only when the cut depth
                        // lies below the bar.
                        if (cutBottom > lineY) {
                            // Left corner: add cut area
                            if (barX < cornerRadius) {
                                // Example: barX 0, a length of 200 and a radius of 63 give a 63 px
                                // piece at the left corner.
                                float leftCutWidth = Math.min(barX + barW, (float) cornerRadius) - barX;
                                if (leftCutWidth > 0) {
                                    Path rectPath = new Path();
                                    rectPath.addRect(barX, barY, barX + leftCutWidth, cutBottom, Path.Direction.CW);

                                    // Create circle path for corner cut
                                    Path circlePath = new Path();
                                    circlePath.addCircle(cornerRadius, cornerRadius, arcWidth, Path.Direction.CW);

                                    rectPath.op(circlePath, Path.Op.DIFFERENCE);
                                    shadowPath.op(rectPath, Path.Op.UNION);
                                }
                            }

                            // The right corner piece starts at the width minus the radius, or at
                            // the bar's start if that is further right.
                            if (barX + barW > getWidth() - cornerRadius) {
                                float w = getWidth() - cornerRadius;
                                float x = Math.max(barX, w);
                                Path rectPath = new Path();
                                rectPath.addRect(x, barY, barX + barW, cutBottom, Path.Direction.CW);

                                // Create circle path for corner cut
                                Path circlePath = new Path();
                                circlePath.addCircle(getWidth() - cornerRadius, cornerRadius, arcWidth, Path.Direction.CW);

                                rectPath.op(circlePath, Path.Op.DIFFERENCE);
                                shadowPath.op(rectPath, Path.Op.UNION);
                            }
                        }
                    } else if (line.isPositionBottom()) {
                        // Similar logic for bottom line

                        // Left corner: add cut area
                        if (barX < cornerRadius) {
                            float leftCutWidth = Math.min(barX + barW,  cornerRadius) - barX;
                            if (leftCutWidth > 0) {
                                Path rectPath = new Path();
                                rectPath.addRect(barX, 0,  leftCutWidth + barX, barY + barH, Path.Direction.CW);

                                // Create circle path for corner cut
                                Path circlePath = new Path();
                                circlePath.addCircle(cornerRadius, getHeight() - cornerRadius, arcWidth, Path.Direction.CW);

                                rectPath.op(circlePath, Path.Op.DIFFERENCE);
                                shadowPath.op(rectPath, Path.Op.UNION);
                            }
                        }

                        if (barX + barW > getWidth() - cornerRadius) {
                            float w = getWidth() - cornerRadius;
                            float x = Math.max(barX, w);
                            Path rectPath = new Path();
                            rectPath.addRect(x, 0, barX + barW, barY + barH, Path.Direction.CW);

                            // Create circle path for corner cut
                            Path circlePath = new Path();
                            circlePath.addCircle(getWidth() - cornerRadius, getHeight() - cornerRadius, arcWidth, Path.Direction.CW);

                            rectPath.op(circlePath, Path.Op.DIFFERENCE);
                            shadowPath.op(rectPath, Path.Op.UNION);
                        }
                    }
                } else if (cornerRadius * 2 < barW || cornerRadius * 2 < barH) {
                    // Without corner cuts
                    float shadowLeft = Math.max(barX, cornerRadius);
                    float shadowRight = Math.min(barX + barW, metrics.widthPixels - cornerRadius);
                    shadowPath.addRect(shadowLeft, barY, shadowRight, barY + barH, Path.Direction.CW);
                }

                shadownPaint.setAntiAlias(true);
                canvas.drawPath(shadowPath, shadownPaint);
            }

            // Draw the line rectangle
            canvas.drawRect(barX, barY, barX + barW, barY + barH, linePaint);

            // BATTERY, MEDIA_PROGRESS and DOWNLOAD_PROGRESS lines add flow particles when their
            // animation setting is the flow value and their sensor reports charging, playing or
            // downloading. Any exception during the sensor lookup only skips the particles for
            // this draw.
            if (line.getType() == Line.Type.BATTERY && AppContext.settings().getChargingAnimationType() == Settings.CHARGING_ANIMATION_FLOW) {
                // Particle flow animations
                try {
                    ISensor sensor = AppContext.getInstance().getSensorManager().getSensor(Line.Type.BATTERY);
                    if (sensor instanceof BatterySensor && ((BatterySensor) sensor).isCharging()) {
                        drawChargingFlowParticles(canvas, barX, barY, barW, barH, maxWidthPx, maxHeightPx, highColorWithAlpha);
                    }
                } catch (Exception e) {
                    // ignored
                }
            } else if (line.getType() == Line.Type.MEDIA_PROGRESS && AppContext.settings().getPlaybackAnimationType() == Settings.CHARGING_ANIMATION_FLOW) {
                // Particle flow animations for media progress
                try {
                    ISensor musicSensor = AppContext.getInstance().getSensorManager().getSensor(Line.Type.MEDIA_PROGRESS);
                    if (musicSensor instanceof MediaProgressSensor && ((MediaProgressSensor) musicSensor).isPlaying()) {
                        drawChargingFlowParticles(canvas, barX, barY, barW, barH, maxWidthPx, maxHeightPx, highColorWithAlpha);
                    }
                } catch (Exception e) {
                    // ignored
                }
            } else if (line.getType() == Line.Type.DOWNLOAD_PROGRESS && AppContext.settings().getDownloadAnimationType() == Settings.CHARGING_ANIMATION_FLOW) {
                // Particle flow animations for download progress
                try {
                    ISensor downloadSensor = AppContext.getInstance().getSensorManager().getSensor(Line.Type.DOWNLOAD_PROGRESS);
                    if (downloadSensor instanceof DownloadProgressSensor && ((DownloadProgressSensor) downloadSensor).isDownloading()) {
                        drawChargingFlowParticles(canvas, barX, barY, barW, barH, maxWidthPx, maxHeightPx, highColorWithAlpha);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }

            // Drops the path effect set for the detour so later fills draw square corners.
            linePaint.setPathEffect(null);

            // Clears the inner detour shape, inset by the thickness from the outer one. This also
            // removes the part of the straight bar that crosses the cutout.
            if (portrait && notch != null && line.getNotchStrategy() == Line.NotchStrategy.AROUND && barY >= notch.top && (barY + barH) <= notch.bottom) {
                float w = getDeviceIndependent(notchSkew);

                deletePaint.setPathEffect(cornerPathEffect);

                Path pp = new Path();
                pp.moveTo(left, barY - notch.height());
                pp.lineTo(left, barY);
                pp.lineTo(left + w, notch.bottom);
                pp.lineTo(right - w, notch.bottom);
                pp.lineTo(right, barY);
                pp.lineTo(right, barY - barY - notch.height());
                pp.lineTo(left, barY - notch.height());
                canvas.drawPath(pp, deletePaint);
                deletePaint.setPathEffect(null);

            }
        }
    }

    /**
     * Removes and re-adds the window so show recomputes its size from the current line. It does
     * nothing when not shown, and errors are logged.
     */
    public synchronized void forceRefresh() {
        try {
            if (isShown()) {
                hide();
                show();
            }
        } catch (Exception e) {
            com.fenvalix.common.util.Logger.logSevere(e);
        }
    }

    public Line getLine() {
        return line;
    }

    /**
     * Removes the window only if shown and clears the forced-high hint. windowManager is kept for
     * a later show.
     */
    public synchronized void hide() {
        if (isShown()) {
            windowManager.removeView(this);
            shown = false;
            isForceDrawHighColor = false;
        }
    }

    /**
     * Overrides View.isShown to return this view's own flag. show, hide, refresh and onDraw all
     * rely on this value rather than on view visibility.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Re-sends the stored layout params and redraws. Sizes are computed only in show, so changes
     * to thickness, offset or position need forceRefresh.
     */
    public synchronized void refresh() {
        try {

            if (isShown()) {
                setLayoutParams(mLayoutParams);
                windowManager.updateViewLayout(this, mLayoutParams);
                invalidate();
            }
        } catch (Exception e) {
            com.fenvalix.common.util.Logger.logSevere(e);
        }
    }

    /**
     * Must run before show and onDraw: it caches the line and derives every pixel value and paint
     * setting from it. TOP_NOTCH lines get neither a corner radius nor a notch rectangle.
     */
    public void setLine(Line line) {
        this.line = line;
        cornerRadiusPx = line.getPosition() == Line.Position.TOP || line.getPosition() == Line.Position.BOTTOM || line.getType() == Line.Type.CORNER_RADIUS  ? getDeviceIndependent(line.getCornerRadius()) : 0;
        // Notch is only used by top lines with a notch strategy
        notch = line.getPosition() == Line.Position.TOP && (line.getNotchStrategy() == Line.NotchStrategy.AROUND || line.getNotchStrategy() == Line.NotchStrategy.PUNCH_HOLE_PIE) ? AppContext.settings().getNotch() : null;
        notchRectF = new RectF(notch);
        // Thickness in dp converted to pixels. onDraw, the particles and the notch shapes all read
        // this field.
        thickDp = getDeviceIndependent(line.getThick());
        // Only the gradient and segment styles set a shader; a plain line draws its colour.
        linePaint.setShader(null);
        // Built from the notchRadius read in the constructor.
        cornerPathEffect = new CornerPathEffect(getDeviceIndependent(notchRadius));

        com.fenvalix.common.util.Logger.logInfo("Line notch " + line.getNotchStrategy());

        // The shadow paint is configured only for lines with a shadow; otherwise it keeps whatever
        // it held before.
        if (line.isShadow()) {
            shadownPaint.setColor(ContextCompat.getColor(getContext(), R.color.line_shadow));
            shadownPaint.setMaskFilter(new BlurMaskFilter(getShadowOffset(), BlurMaskFilter.Blur.OUTER));
        }
        isHideInFullscreen = !getLine().isNeverHide();
    }

    /**
     * Sets the fullscreen state from outside and redraws. When hide-in-fullscreen polling is
     * active, onDraw may overwrite it at its next inset check.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        invalidate();
    }

    /**
     * Does nothing for an inactive line or when already shown. Otherwise it computes gravity and
     * size from the line and adds the window.
     */
    public synchronized void show() {
        if (!line.isActive()) {
            return;
        }
        if (!isShown()) {
            windowManager = (WindowManager) super.getContext().getSystemService(Context.WINDOW_SERVICE);

            // getRealMetrics overwrites the values just read, so metrics ends up with the full
            // display size, system bar areas included.
            windowManager.getDefaultDisplay().getMetrics(metrics);
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            // TOP_NOTCH with the notch setting keeps the constructor's flags. Every other line
            // allows layout beyond the screen limits and inside the system decor.
            if (AppContext.settings().isNotch() && line.getPosition() == Line.Position.TOP_NOTCH) {
                mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            }

            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();


            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // Top windows span the full width. Their height is offset plus thickness, or a quarter
            // of cornerRadiusPx passed through getDeviceIndependent when that is larger. Example:
            // thickness 3, offset 0 and a radius of 63 px give 15, which becomes 39 px at density
            // 2.625.
            if (line.isPositionTop()) {

                mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                mLayoutParams.height = getDeviceIndependent(Math.max(line.getThick() + line.getOffset(), cornerRadiusPx/4));
                // With a notch the window must reach below the cutout by the offset plus
                // thickness, to hold the detour or the pie.
                if (notch != null) {
                    mLayoutParams.height = Math.max(mLayoutParams.height, notch.bottom + getDeviceIndependent(line.getThick()) + getDeviceIndependent(line.getOffset()));
                }

                // The shadow's blur needs its size in extra height.
                if (line.isShadow()) {
                    mLayoutParams.height = (int) (mLayoutParams.height + getShadowOffset());
                }

                mLayoutParams.width = screenWidth;

            } else if (line.isPositionLeft()) {

                // Left and right windows span the full height and are as wide as the offset plus
                // thickness, with room for the shadow when enabled.
                mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                mLayoutParams.height = screenHeight;
                mLayoutParams.width = getDeviceIndependent(line.getThick() + line.getOffset());

                if (line.isShadow()) {
                    mLayoutParams.width = (int) (mLayoutParams.width + getShadowOffset());
                }

            } else if (line.isPositionRight()) {

                // Right gravity pins the window to the right edge, where onDraw places the bar
                // from the right inward.
                mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                mLayoutParams.height = screenHeight;
                mLayoutParams.width = getDeviceIndependent(line.getThick() + line.getOffset());

                if (line.isShadow()) {
                    mLayoutParams.width = (int) (mLayoutParams.width + getShadowOffset());
                }

            } else if (line.isPositionBottom()) {

                // Bottom windows mirror the top sizing but have no notch case.
                mLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                mLayoutParams.height = getDeviceIndependent(Math.max(line.getThick() + line.getOffset(), cornerRadiusPx/4));
                mLayoutParams.width = screenWidth;

                if (line.isShadow()) {
                    mLayoutParams.height = (int) (mLayoutParams.height + getShadowOffset());
                }

            }

            // addView fails for a view that is already attached. Any leftover attachment is
            // removed first, and failures here are ignored.
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
            }

            windowManager.addView(this, mLayoutParams);

            invalidate();
            // Marked shown only after addView returns, so a failed add leaves the view not shown.
            shown = true;

        }

    }

    /**
     * Listener callback. It stores the reading for onDraw and requests a redraw.
     */
    @Override
    public void update(double value) {
        this.value = value;
        invalidate();
    }
}
