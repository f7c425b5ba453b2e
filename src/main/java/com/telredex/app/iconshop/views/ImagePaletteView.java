/*
 * Draws a fixed table of colors as equal-width vertical bars across the view and turns touches
 * into color picks. draw splits the canvas width by the table length and paints the entries in
 * table order. onTouchEvent repeats the same division on the view width, so a touch lands on the
 * bar drawn under it. While a finger is down or moving, each change of bar is reported through
 * OnColorTouchListener.onColorSelect, and lifting the finger reports the last picked color through
 * onColorSelectComplete. The picked index stays in currentPos between gestures, and no touch is
 * handled until a listener is set.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ImagePaletteView extends View {

    /**
     * One paint serves every bar; draw only changes its color before each rectangle, so no
     * per-frame allocation is needed.
     */
    private Paint    palletePaint;
    /**
     * Set from colorResource.length in the constructor and used as the divisor for bar width in
     * both draw and onTouchEvent, which keeps the drawn bars and the hit areas aligned.
     */
    private int      palleteCount = 0;
    /**
     * Index into colorResource of the last bar picked, or -1 before any pick; it is not reset when
     * a gesture ends, so a new gesture starts with the old pick still in place.
     */
    private int      currentPos   = -1;
    /**
     * While this is null, onTouchEvent returns false for every event, so no picks are made and
     * currentPos never changes.
     */
    private OnColorTouchListener mColorTouchListener;

    /**
     * Bars are drawn left to right in array order, and currentPos and getPalettePos index into
     * this array; reordering entries changes which color each screen position and each reported
     * index means.
     */
    private int[]    colorResource = {
            Color.rgb(244, 236 , 122),
            Color.rgb(247, 236 , 91),
            Color.rgb(252, 231 , 0),
            Color.rgb(255, 224 , 0),
            Color.rgb(199, 172 , 0),
            Color.rgb(175, 154 , 0),
            Color.rgb(135, 122 , 37),

            Color.rgb(250, 224 , 77),
            Color.rgb(215, 222 , 67),
            Color.rgb(252, 220 , 66),
            Color.rgb(255, 203 , 0),
            Color.rgb(201, 153 , 0),
            Color.rgb(175, 136 , 0),
            Color.rgb(135, 115 , 30),

            Color.rgb(250, 228 , 152),
            Color.rgb(252, 221 , 129),
            Color.rgb(255, 203 , 80),
            Color.rgb(255, 182 , 17),
            Color.rgb(199, 146 , 22),
            Color.rgb(172, 132 , 34),
            Color.rgb(132, 105 , 34),

            Color.rgb(253, 212 , 118),
            Color.rgb(255, 197 , 80),
            Color.rgb(255, 188 , 61),
            Color.rgb(255, 162 , 0),
            Color.rgb(226, 123 , 0),
            Color.rgb(179, 111 , 0),
            Color.rgb(118, 84 , 24),

            Color.rgb(243, 202 , 102),
            Color.rgb(243, 188 , 72),
            Color.rgb(242, 175 , 50),
            Color.rgb(238, 130 , 0),
            Color.rgb(207, 118 , 0),
            Color.rgb(160, 99 , 10),
            Color.rgb(112, 90 , 42),

            Color.rgb(255, 177 , 112),
            Color.rgb(255, 147 , 49),
            Color.rgb(255, 112 , 0),
            Color.rgb(255, 90 , 0),
            Color.rgb(200, 78 , 0),
            Color.rgb(147, 67 , 13),
            Color.rgb(86, 46 , 25),

            Color.rgb(255, 193 , 156),
            Color.rgb(255, 171 , 123),
            Color.rgb(255, 138 , 72),
            Color.rgb(255, 111 , 32),
            Color.rgb(217, 94 , 24),
            Color.rgb(165, 81 , 33),
            Color.rgb(137, 68 , 30),

            Color.rgb(255, 165 , 138),
            Color.rgb(255, 145 , 112),
            Color.rgb(255, 111 , 65),
            Color.rgb(255, 80 , 18),
            Color.rgb(226, 73 , 17),
            Color.rgb(166, 64 , 30),
            Color.rgb(133, 57 , 32),

            Color.rgb(255, 177 , 183),
            Color.rgb(255, 131 , 139),
            Color.rgb(255, 90 , 93),
            Color.rgb(253, 66 , 56),
            Color.rgb(227, 59 , 48),
            Color.rgb(193, 56 , 49),
            Color.rgb(125, 42 , 38),

            Color.rgb(253, 178 , 194),
            Color.rgb(255, 100 , 127),
            Color.rgb(251, 64 , 90),
            Color.rgb(243, 41 , 56),
            Color.rgb(201, 38 , 45),
            Color.rgb(162, 49 , 56),
            Color.rgb(95, 48 , 50),

            Color.rgb(249, 164 , 186),
            Color.rgb(248, 121 , 154),
            Color.rgb(242, 68 , 112),
            Color.rgb(231, 14 , 72),
            Color.rgb(193, 19 , 61),
            Color.rgb(154, 36 , 62),
            Color.rgb(122, 50 , 65),

            Color.rgb(236, 196 , 203),
            Color.rgb(234, 154 , 170),
            Color.rgb(226, 76 , 105),
            Color.rgb(215, 7 , 58),
            Color.rgb(190, 13 , 52),
            Color.rgb(157, 28 , 50),
            Color.rgb(135, 35 , 51),

            Color.rgb(252, 162 , 202),
            Color.rgb(251, 124 , 179),
            Color.rgb(245, 80 , 151),
            Color.rgb(232, 27 , 117),
            Color.rgb(207, 0 , 96),
            Color.rgb(171, 20 , 85),
            Color.rgb(127, 36 , 72),

            Color.rgb(244, 147 , 205),
            Color.rgb(239, 104 , 184),
            Color.rgb(230, 39 , 153),
            Color.rgb(213, 0 , 113),
            Color.rgb(174, 0 , 96),
            Color.rgb(134, 1 , 80),
            Color.rgb(105, 33 , 69),

            Color.rgb(245, 174 , 222),
            Color.rgb(242, 140 , 210),
            Color.rgb(233, 93 , 190),
            Color.rgb(223, 60 , 173),
            Color.rgb(196, 38 , 149),
            Color.rgb(167, 30 , 125),
            Color.rgb(122, 34 , 89),

            Color.rgb(238, 188 , 227),
            Color.rgb(233, 159 , 219),
            Color.rgb(226, 130 , 211),
            Color.rgb(199, 32 , 171),
            Color.rgb(182, 10 , 155),
            Color.rgb(159, 26 , 136),
            Color.rgb(120, 40 , 99),

            Color.rgb(222, 198 , 224),
            Color.rgb(206, 168 , 210),
            Color.rgb(150, 81 , 158),
            Color.rgb(112, 39 , 122),
            Color.rgb(100, 37 , 103),
            Color.rgb(93, 36 , 90),
            Color.rgb(85, 40 , 78),

            Color.rgb(203, 164 , 215),
            Color.rgb(182, 130 , 199),
            Color.rgb(159, 96 , 181),
            Color.rgb(131, 57 , 154),
            Color.rgb(113, 39 , 133),
            Color.rgb(101, 31 , 117),
            Color.rgb(94, 32 , 104),

            Color.rgb(221, 207 , 233),
            Color.rgb(195, 175 , 229),
            Color.rgb(142, 108 , 208),
            Color.rgb(103, 58 , 183),
            Color.rgb(83, 37 , 152),
            Color.rgb(80, 45 , 126),
            Color.rgb(77, 48 , 106),

            Color.rgb(180, 181 , 221),
            Color.rgb(145, 146 , 206),
            Color.rgb(118, 119 , 192),
            Color.rgb(34, 25 , 115),
            Color.rgb(29, 22 , 93),
            Color.rgb(29, 23 , 85),
            Color.rgb(33, 28 , 62),


            Color.rgb(202, 209 , 232),
            Color.rgb(157, 170 , 226),
            Color.rgb(74, 93 , 196),
            Color.rgb(28, 41 , 168),
            Color.rgb(26, 39 , 146),
            Color.rgb(22, 33 , 109),
            Color.rgb(25, 33 , 84),

            Color.rgb(178, 200 , 231),
            Color.rgb(88, 133 , 215),
            Color.rgb(0, 78 , 188),
            Color.rgb(0, 30 , 150),
            Color.rgb(0, 33 , 115),
            Color.rgb(5, 35 , 101),
            Color.rgb(13, 32 , 75),

            Color.rgb(151, 197 , 235),
            Color.rgb(104, 172 , 229),
            Color.rgb(0, 115 , 207),
            Color.rgb(0, 90 , 187),
            Color.rgb(0, 51 , 141),
            Color.rgb(0, 44 , 119),
            Color.rgb(0, 33 , 68),

            Color.rgb(142, 201 , 232),
            Color.rgb(91, 181 , 228),
            Color.rgb(0, 151 , 220),
            Color.rgb(0, 90 , 187),
            Color.rgb(0, 83 , 159),
            Color.rgb(0, 59 , 106),
            Color.rgb(0, 43 , 70),

            Color.rgb(161, 218 , 232),
            Color.rgb(85, 196 , 233),
            Color.rgb(0, 168 , 225),
            Color.rgb(0, 120 , 202),
            Color.rgb(0, 101 , 162),
            Color.rgb(0, 80 , 114),
            Color.rgb(0, 64 , 84),

            Color.rgb(107, 211 , 229),
            Color.rgb(0, 196 , 224),
            Color.rgb(0, 170 , 210),
            Color.rgb(0, 149 , 197),
            Color.rgb(0, 129 , 171),
            Color.rgb(0, 103 , 132),
            Color.rgb(0, 72 , 84),

            Color.rgb(185, 231 , 231),
            Color.rgb(140, 222 , 228),
            Color.rgb(52, 205 , 215),
            Color.rgb(0, 151 , 169),
            Color.rgb(0, 137 , 151),
            Color.rgb(0, 114 , 124),
            Color.rgb(0, 96 , 102),

            Color.rgb(109, 218 , 213),
            Color.rgb(34, 211 , 207),
            Color.rgb(0, 190 , 184),
            Color.rgb(0, 162 , 156),
            Color.rgb(0, 133 , 126),
            Color.rgb(0, 92 , 86),
            Color.rgb(0, 77 , 71),

            Color.rgb(124, 211 , 198),
            Color.rgb(75, 200 , 182),
            Color.rgb(0, 174 , 147),
            Color.rgb(0, 153 , 117),
            Color.rgb(0, 131 , 104),
            Color.rgb(0, 108 , 86),
            Color.rgb(0, 68 , 57),

            Color.rgb(152, 219 , 199),
            Color.rgb(115, 209 , 183),
            Color.rgb(0, 179 , 138),
            Color.rgb(0, 150 , 97),
            Color.rgb(0, 124 , 89),
            Color.rgb(0, 105 , 78),
            Color.rgb(0, 86 , 66),

            Color.rgb(169, 222 , 191),
            Color.rgb(143, 215 , 175),
            Color.rgb(112, 205 , 157),
            Color.rgb(0, 153 , 74),
            Color.rgb(0, 132 , 67),
            Color.rgb(0, 104 , 61),
            Color.rgb(39, 78 , 55),

            Color.rgb(168, 220 , 147),
            Color.rgb(160, 217 , 140),
            Color.rgb(94, 193 , 82),
            Color.rgb(45, 176 , 53),
            Color.rgb(60, 155 , 54),
            Color.rgb(57, 137 , 48),
            Color.rgb(64, 118 , 49),

            Color.rgb(217, 235 , 157),
            Color.rgb(208, 234 , 139),
            Color.rgb(194, 231 , 112),
            Color.rgb(142, 212 , 0),
            Color.rgb(118, 183 , 0),
            Color.rgb(113, 149 , 1),
            Color.rgb(85, 96 , 28),

            Color.rgb(232, 235 , 112),
            Color.rgb(224, 231 , 49),
            Color.rgb(217, 229 , 8),
            Color.rgb(203, 220 , 0),
            Color.rgb(181, 191 , 0),
            Color.rgb(156, 154 , 0),
            Color.rgb(127, 122 , 0),

            Color.rgb(244, 237 , 114),
            Color.rgb(243, 232 , 0),
            Color.rgb(235, 223 , 0),
            Color.rgb(228, 215 , 0),
            Color.rgb(182, 163 , 0),
            Color.rgb(152, 135 , 0),
            Color.rgb(106, 93 , 21),

            Color.rgb(205, 198 , 193),
            Color.rgb(182, 172 , 166),
            Color.rgb(163, 151 , 145),
            Color.rgb(142, 129 , 124),
            Color.rgb(120, 106 , 101),
            Color.rgb(94, 79 , 75),
            Color.rgb(51, 43 , 42),

            Color.rgb(207, 207 , 203),
            Color.rgb(181, 182 , 179),
            Color.rgb(163, 164 , 163),
            Color.rgb(141, 144 , 144),
            Color.rgb(108, 111 , 112),
            Color.rgb(86, 90 , 92),
            Color.rgb(25, 29 , 31),

            Color.rgb(207, 195 , 195),
            Color.rgb(194, 179 , 181),
            Color.rgb(177, 160 , 164),
            Color.rgb(127, 106 , 110),
            Color.rgb(79, 61 , 63),
            Color.rgb(65, 50 , 50),
            Color.rgb(48, 39 , 38),

            Color.rgb(225, 222 , 217),
            Color.rgb(214, 209 , 203),
            Color.rgb(200, 194 , 187),
            Color.rgb(184, 177 , 170),
            Color.rgb(175, 167 , 160),
            Color.rgb(166, 157 , 149),
            Color.rgb(153, 143 , 135),
            Color.rgb(140, 129 , 121),
            Color.rgb(131, 120 , 112),
            Color.rgb(118, 106 , 98),
            Color.rgb(104, 92 , 84),

            Color.rgb(255, 255 , 255),
            Color.rgb(215, 215 , 215),
            Color.rgb(183, 183 , 183),
            Color.rgb(149, 149 , 149),
            Color.rgb(112, 112 , 112),
            Color.rgb(70, 70 , 70),
            Color.rgb(0, 0 , 0),

            Color.rgb(34, 54 , 37),
            Color.rgb(37, 44 , 38),
            Color.rgb(56, 45 , 36),
            Color.rgb(69, 49 , 54),
            Color.rgb(17, 28 , 36),
    };

    /**
     * Touches have no effect until this is set; replacing the listener keeps currentPos, so the
     * new listener can receive a completion for a pick made earlier.
     */
    public void setOnColorTouchListener(OnColorTouchListener listener) {
        mColorTouchListener = listener;
    }

    /**
     * Every other constructor chains to this one, so the count and the paint are ready before the
     * first draw or touch.
     */
    public ImagePaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        palleteCount = colorResource.length;
        palletePaint = new Paint();
    }

    public ImagePaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Equals the length of colorResource once the view is constructed.
     */
    public int getPaletteSize() {
        return palleteCount;
    }

    /**
     * Returns -1 until the first touch picks a bar, and afterwards the last picked index, even
     * after the finger has lifted.
     */
    public int getPalettePos() {
        return currentPos;
    }

    public ImagePaletteView(Context context) {
        this(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The default drawing runs first, so the bars are painted over any background the view
        // has.
        super.draw(canvas);

        float screenWidth = canvas.getWidth(); //그림을 그릴 전체 너비
        float screenHeight = canvas.getHeight(); //그림을 그릴 전체 높이
        float perWidth = screenWidth / palleteCount; // 색상 하나가 차지하는 너비

        // Bars fill the full canvas height; if perWidth works out to 10 px, bar 3 spans x 30 to
        // 40. The edges are floats, so neighbouring bars meet without gaps even when the width
        // does not divide evenly.
        for (int i = 0; i < palleteCount; i++) {
            palletePaint.setColor(colorResource[i]);
            canvas.drawRect(perWidth * i, 0, perWidth * (i + 1), screenHeight, palletePaint);
        }
    }


    /**
     * Converts density-independent pixels to pixels by multiplying by the display density; at
     * density 2.0, 8 dp gives 16 px.
     */
    public float PxFromDp(float dp) {
        return dp * getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * While a listener is set, every event except the lift returns true, which keeps the view
     * receiving the rest of the gesture after the first press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // No margin: the hit areas span the full width, as the drawn bars do.
        final float GAB = 0;

        if (mColorTouchListener != null) {

            // A lift ends the gesture. It reports the current pick without running the hit test,
            // so the lift position itself never changes the selection.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Skipped when nothing has been picked yet, so onColorSelectComplete is never
                // asked for colorResource[-1].
                if(currentPos != -1) {
                    mColorTouchListener.onColorSelectComplete(colorResource[currentPos]);
                }
                return false;
            }

            // Stays -1 when no bar matches, which the check below treats as no change.
            int position = -1;
            // For example, a width of 1000 px gives perWidth 1000 / palleteCount, as in draw.
            float perWidth = (this.getWidth() - GAB * 2) / palleteCount; // GAP 과 total 의 비율 고려.
            // Takes the first bar whose right edge is at or past the touch. Touches at negative x
            // map to bar 0. Touches past the last edge leave position at -1 and keep the previous
            // pick.
            for (int i = 0; i < palleteCount; i++) {
                // With perWidth 10 px, a touch at x 25 fails for i 0 and 1 and matches i 2; a
                // touch exactly at x 20 matches i 1, so a shared edge belongs to the left bar.
                if (event.getX() - GAB <= (i + 1) * perWidth) {
                    position = i;
                    break;
                }
            }
            // Fires only when the bar changes, so dragging within one bar sends no repeated
            // onColorSelect calls.
            if (position != -1 && currentPos != position) {
                currentPos = position;
                mColorTouchListener.onColorSelect(colorResource[currentPos]);
                Log.d("tag" , "pos " + currentPos + " " + palleteCount);
            }

            return true;
        }

        return false;
    }

    /**
     * onColorSelect may fire many times during one drag. onColorSelectComplete fires at most once
     * per lift, with the color of the last pick, which can come from an earlier gesture.
     */
    public interface OnColorTouchListener {
        public void onColorSelect(int selectedColor);
        public void onColorSelectComplete(int selectedColor);

    }

}
