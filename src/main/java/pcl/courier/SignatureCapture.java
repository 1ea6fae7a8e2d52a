/*
 * Captures a finger-drawn signature: each gesture is drawn as a smoothed path onto an offscreen
 * bitmap, and its points are recorded both as segment pairs in a float array and as a
 * comma-separated string of integer coordinates. onTouchEvent sends touch events to TouchStart,
 * TouchMove and TouchUp, which all record points through SetGridPos. onSizeChanged must run before
 * a stroke ends or ClearCanvas is called, because it creates the bitmap and its canvas.
 */
package pcl.courier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureCapture extends View
{
	/**
	 * Holds segments as x1,y1,x2,y2 runs; m_ptsused counts points, so point n sits at indexes 2n
	 * and 2n+1.
	 */
	private float[] m_pod = new float[Config.POD_BUFFER];
	
	private float xLast = 0;
	private float yLast = 0;
	private float TouchTolerance = 4;
	private float LineThickness = 4;
	
	private String m_podstr = new String("");
	private int m_ptsused = 0;

    private Bitmap _Bitmap;
    
    private Canvas _Canvas;
    
    private Path _Path = new Path();
   
    private Paint _BitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Paint _paint = new Paint();
    
    private float _mX, _mY;

    
    public SignatureCapture(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
		
        _paint.setAntiAlias(true);
        _paint.setDither(true);
        _paint.setColor(Color.argb(0xFF, 0, 0, 0));
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeJoin(Paint.Join.ROUND);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeWidth(LineThickness);
    }
   
    private void SetGridPos(float x, float y)
    {
		// When this guard trips, the point is dropped from both the array and the string, and
		// xLast/yLast keep their old values.
		if ((m_ptsused * 4) >= Config.POD_BUFFER - 2)
			return;
		
		// A segment is stored only when a previous point exists, and 0 in either coordinate counts
		// as none; for example (10,20) then (15,22) writes 10,20,15,22 and m_ptsused goes from 0
		// to 2.
		if ((xLast > 0) && (yLast > 0))
		{
			m_pod[m_ptsused * 2] = xLast;
			m_pod[m_ptsused * 2 + 1] = yLast;
			m_ptsused++;
			
			m_pod[m_ptsused * 2] = x;
			m_pod[m_ptsused * 2 + 1] = y;
			m_ptsused++;
		}
		
		xLast = x;
		yLast = y;
		
		// Coordinates are truncated to int and each is followed by a comma, so (10.7,20.2) appends
		// "10,20,".
		m_podstr += String.valueOf((int)x);
		m_podstr += ",";
		m_podstr += String.valueOf((int)y);
		m_podstr += ",";
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	if (h <= 0)
    	{
    		h = ((View)getParent()).getHeight();
    	}

    	// A new bitmap replaces the old one on every size change, so earlier strokes are not
    	// carried over.
    	_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	_Canvas = new Canvas(_Bitmap);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);

    	canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(_Bitmap, 0, 0, _BitmapPaint);
        canvas.drawPath(_Path, _paint);
    }
    
    private void TouchStart(float x, float y)
    {
        _Path.reset();
        _Path.moveTo(x, y);
        _mX = x;
        _mY = y;
        
        SetGridPos(x, y);
    }
    private void TouchMove(float x, float y)
    {
        float dx = Math.abs(x - _mX);
        float dy = Math.abs(y - _mY);
        // Movement under TouchTolerance on both axes is ignored, neither drawn nor recorded.
        if (dx >= TouchTolerance || dy >= TouchTolerance)
        {
            SetGridPos(x, y);
            // The curve uses the previous point as control and ends at the midpoint, which smooths
            // the stroke; TouchUp finishes it with a line to the last point.
            _Path.quadTo(_mX, _mY, (x + _mX) / 2, (y + _mY) / 2);
            _mX = x;
            _mY = y;
        }
    }
    private void TouchUp()
    {
    	// A tap with no movement leaves only a moveTo, which isEmpty reports as empty, so a dot is
    	// drawn instead.
    	if (!_Path.isEmpty())
    	{
    		_Path.lineTo(_mX, _mY);
    		_Canvas.drawPath(_Path, _paint);
    	}
    	else
    	{
    		_Canvas.drawPoint(_mX, _mY, _paint);
    	}
    	
    	_Path.reset();
    	
    	// Records the stroke's last point again, adding a zero-length segment and repeating it in
    	// the string.
    	SetGridPos(xLast, yLast);
    	// Clearing the last point keeps the next stroke's first point from pairing with this stroke.
    	xLast = 0;
    	yLast = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	super.onTouchEvent(event);
    	
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
            	TouchStart(x, y);
            	invalidate();
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
            	TouchMove(x, y);
            	invalidate();
            }
            break;

            case MotionEvent.ACTION_UP:
            {
            	TouchUp();
            	invalidate();
            }
            break;
        }
        
        // Returning true claims the gesture so its move and up events reach this view.
        return true;
    }

    public void ClearCanvas()
    {
    	_Canvas.drawColor(Color.WHITE);
    	invalidate();
    }

    public void ClearPodString()
    {
		_mX = 0;
		_mY = 0;
		m_ptsused = 0;
		m_pod = new float[Config.POD_BUFFER];
		m_podstr = "";
		
		ClearCanvas();
    }
    
    public String GetPodString()
    {
    	return m_podstr;
    }
}
