package cn.calsarix.mm.app.view.siriview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.calsarix.mm.app.utils.MesureScreen;

public class SiriWaveView extends View {
    private float speed, amplitude, MAX ;
    private int frequency, width, height, width_2, width_4, height_2,ratio ;
    private double phase = 0.0;
    private boolean run = false;
    public SiriWaveView(Context context) {
        super(context);
        init();
    }

    public SiriWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * For a 1080 px screen: height 270, width_4 360, width_2 540, height_2 135.
     */
    private void init(){
        ratio = 1;
        width = ratio * MesureScreen.getScreenWidth(getContext());
        height = width/4;
        width_4 = width / 3;
        width_2 = width / 2;
        height_2 = height / 2;
        MAX = MesureScreen.dip2px(getContext(),0);
        amplitude = 1f;
        speed = 0.2f;
        frequency = 6;
        start();
    }
    //线条渐变的颜色
    private int[] color ={
            Color.parseColor("#36FFEA") ,
            Color.parseColor("#327AFF")
    };
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        run = true;
        if(!run){
            return;
        }
        // With speed 0.2 the phase moves 0.2π per frame and wraps after ten frames, about one
        // cycle per 200 ms.
        phase = (phase + speed * Math.PI) % (2 * Math.PI);
        Log.i("zeng","phase:" +phase);
        _drawLine(canvas,5);
        _drawLine(canvas,4);
        _drawLine(canvas,3);
        _drawLine(canvas,2);
        _drawLine(canvas,1);
        //刷新动画
        postInvalidateDelayed(20);
    }
    /*
     画一条波形线，lineWidth 越大振幅越小；编号为 1 的线画得更粗。
     x 的取值范围为 -2 到 2，两端 |x| >= 1.9 的部分贴在中线上。
     */
    public void _drawLine (Canvas canvas, int lineWidth) {
        Path path = new Path();
        path.moveTo(0,height - 20);
        Paint paint = new Paint();
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        if (lineWidth == 1) {
            paint.setStrokeWidth(MesureScreen.dip2px(getContext(),1));
        }
        // Increment by a small number to gain in smoothness
        float parame = -2f;
        // The step is added before the bound check, so the first sample is -1.99 and about 400
        // points follow.
        while (true) {
            parame = (float) (parame + 0.01);
            if (!(parame <= 2f)) {
                break;
            }
            float y = _ypos(parame,lineWidth);
            // Pinning the tails to the centre line makes every line end at the same height
            // whatever its phase.
            if (Math.abs(parame) >= 1.9f) {
                y = height_2;
            }
            path.lineTo(_xpos(parame), y);
        }
        setLinearGradientColor(paint);
        canvas.drawPath(path, paint);
    }
    /**
     * 按控件宽度给画笔设置线性渐变。
     * @param paint Paint
     */
    private void setLinearGradientColor(Paint paint) {
        // The gradient uses the view's measured width, while the wave uses the screen width.
        int screenWidth = getWidth();

        paint.setShader(new LinearGradient(0,0,screenWidth,0,color,new float[]{0f, 1f}, Shader.TileMode.MIRROR));
    }

   /**
    * For a 1080 px screen, x = -2 maps to -180 and x = 2 to 1260, so the wave ends fall outside
    * the view.
    */
   public float _xpos(float x){
        return width_2 + x *width_4;
   }

    public float _ypos (float x,int lineWidth) {
        float scaling = (MAX * amplitude) / lineWidth;
        return (float) (height_2 + _globAttFunc(x) * scaling * Math.sin( frequency * x - phase));
    }

    /**
     * MAX is the peak height every line scales from; it takes effect on the next frame.
     */
    public void setValuem(float value){
        MAX = value;
    }
    /*
    衰减函数：x 越远离中心，振幅越小。
     */
    public double _globAttFunc (float x) {
        // Gives 1 at x = 0, (4/5)^4 ≈ 0.41 at x = 1 and (4/20)^4 = 0.0016 at x = 2.
        return Math.pow(4 / (4 + Math.pow(x, 4)), 4);
    }

    // Clear the canvas
    public void clear(Canvas canvas) {
        Paint paint2 = new Paint();
        paint2.setColor(Color.BLACK);
        // CLEAR mode erases every pixel regardless of the paint colour.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint2);
    }

    public void start(){
        phase = 0;
        // invalidate triggers onDraw, which then keeps reposting itself.
        invalidate();
    }
}
