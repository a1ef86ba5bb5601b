/*
 * Turns each block of 16-bit audio samples into a live waveform on a SurfaceView and keeps one
 * spectral value for callers. render cuts the block to its largest power-of-two prefix and runs
 * the in-place radix-2 fft over it. It then stores bin 20 in maxSize and, unless setStop(true) is
 * in force, draws the samples as mirrored vertical bars around the surface's midline.
 * setStop(true) blanks the surface at once through clearCanvas.
 */
package net.calrorex.soundrecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;

import com.eliferun.soundrecorder.R;

public class SurfaceRender {
	private SurfaceView mSurface;
	private Paint mPaint,tPaint,dashPaint;
	private float width;
	private final int SHIFT=50;
	private int maxSize;
	private boolean isStop;
	public SurfaceRender(SurfaceView s,Context c){
		// Each sample gets a hundredth of the surface width as measured here, so 100 samples span
		// the view: on a 1000 px surface bars sit 10 px apart and are 5 px thick.
		width=s.getWidth()/100.0f;
		mSurface=s;
		mPaint = new Paint();
		mPaint.setColor(c.getResources().getColor(R.color.sound_wave_color));
		mPaint.setStrokeWidth(width/2);
		mPaint.setAntiAlias(true);
		tPaint=new Paint();
		tPaint.setColor(Color.YELLOW);
		tPaint.setStrokeWidth(1);
		tPaint.setAntiAlias(true);
		dashPaint=new Paint();
		dashPaint.setStyle(Paint.Style.STROKE);  
		dashPaint.setColor(Color.GRAY);
		PathEffect effects=new DashPathEffect(new float[]{5,5,5,5}, 1);    
		dashPaint.setPathEffect(effects);  
	}
	public void setStop(boolean stop){
		isStop=stop;
		if(stop) clearCanvas();
	}
	public void render(short[] buffer){
		int length=up2int(buffer.length);
		short[] tmpBuf=new short[length];
		// Only the power-of-two prefix is kept: 1000 samples give a length of 512, and the last
		// 488 are dropped.
		System.arraycopy(buffer, 0, tmpBuf, 0, tmpBuf.length);
		Complex[] complexs=new Complex[length];
		int[] outInt=new int[length];
		for(int i=0;i<complexs.length;i++){
			complexs[i]=new Complex(tmpBuf[i]);
		}
		fft(complexs, length);
		for(int i=0;i<complexs.length;i++){
			outInt[i]=complexs[i].getIntValue();
		}
		// Reads bin 20, so length must exceed 20, which means the buffer needs at least 32
		// samples. maxSize is still updated while stopped.
		setMaxSize(outInt[20]);
		if(!isStop){
			Log.i("jjf", "tmpBuf :"+tmpBuf[2]);
			simpleDraw(tmpBuf, mSurface.getHeight()/2);
		}
	}

	private void simpleDraw(short[] buffer, int start) {
		int height=mSurface.getHeight();
	    // A full-scale sample reaches a third of the height on each side of the midline: on a 600
	    // px surface, 32767 maps to 200 px.
	    float ratio = (float) height / Short.MAX_VALUE / 3;  
	    // The whole surface is locked, so it must be posted by unlockCanvasAndPost below before
	    // the next lock.
	    Canvas canvas = mSurface.getHolder().lockCanvas(new Rect(0, 0, mSurface.getWidth(), height));
	    canvas.drawColor(Color.BLACK);
	    canvas.save();
	    canvas.rotate(30, 0+SHIFT, 20);
	    canvas.rotate(-60, 0+SHIFT, 20);
	    canvas.rotate(30, 0+SHIFT, 20);
	    canvas.rotate(30, mSurface.getWidth()-1, start);
	    canvas.rotate(-60, mSurface.getWidth()-1, start);
	    canvas.restore();
	    
	    for (int i = 0; i < buffer.length; i++) {  
	    	int a=(int) (buffer[i] * ratio);
	    	// Values under 20 get 5 added, so a silent sample still shows a 5 px bar. A negative
	    	// value only swaps which line goes up, so the bar stays symmetric.
	    	if(a<20) a=a+5;
	    	int b=start-a;
	    	int c=start+a;
	    	canvas.drawLine(width * i, start, width * i, b, mPaint);
	    	canvas.drawLine(width * i, start, width * i, c, mPaint);
	    }  
	    mSurface.getHolder().unlockCanvasAndPost(canvas); 
	}
	public void clearCanvas(){
		Canvas canvas = mSurface.getHolder().lockCanvas(new Rect(0, 0, mSurface.getWidth(), mSurface.getHeight()));
	    canvas.drawColor(Color.BLACK);
	    mSurface.getHolder().unlockCanvasAndPost(canvas); 
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Iterative decimation-in-time FFT over the first N entries of xin, in place. N is a power of
	 * two of at least 2, and M counts the stages, log2 N: N=8 gives M=3.
	 */
	public void fft(Complex[] xin,int N){
		Complex w=new Complex();//旋转因子
		Complex t=new Complex();//暂存
		int nm=0;
		int i=0,j=0,k=0;
		int B=0;
		int N2=N/2;
		int M=1;
		for(int temp=N/2;temp!=1;temp=temp/2,M++)
			;
		/*******时间抽选法实现*********/
		nm=N-2;
		j=N2;
		// Bit-reversal reordering: j tracks the bit-reversed partner of i, and each pair is
		// swapped once, when i<j.
		for(i=1;i<=nm;i++){//变址运算
			if(i<j){
				t=xin[j];
				xin[j]=xin[i];
				xin[i]=t;
			}
			k=N2;
			while(j>=k){
				j=j-k;
				k=k/2;
			}
			j=j+k;
		}
		//运算
		for(int L=1;L<=M;L++){//第L级次运算
			// Stage L merges blocks of LE = 2^L points. Each butterfly pairs i with i+B, using the
			// twiddle e^(-2πi·j/LE) shared by all butterflies in group j.
			int LE=(int) Math.pow(2, L);
			int LE1=LE+1;
			B=LE/2;
			for(j=0;j<B;j++){//第j组次循环
				float p=(float) (Math.PI*2/LE);
				w.real=Math.cos(j*p);//旋转因子实部
				w.imaginary=-Math.sin(j*p);//旋转因子虚部
				for(i=j;i<N;i=i+LE){//同个旋转因子 的蝶形结处理
					int ip=i+B;
					t=xin[ip].multiply(w);
					xin[ip]=xin[i].subtract(t);
					xin[i]=xin[i].add(t);
				}
			}
		}
	}
	/**
	 * Returns the largest power of two not above iint: 1000 gives 512, 1024 gives 1024 and 0 gives
	 * 0.
	 */
	private int up2int(int iint) {
		int ret = 1;
		while (ret <= iint) {
			ret = ret << 1;
		}
		return ret >> 1;
	}
}
