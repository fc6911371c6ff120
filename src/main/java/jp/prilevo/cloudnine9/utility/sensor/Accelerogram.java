/*
 * Buffers raw three-axis accelerometer readings and reports how far their recent average departs
 * from gravity. The getters smooth each axis list with a two-element moving average, average its
 * tail, and combine the three means into an absolute magnitude minus GE, which Geometry compares
 * to its threshold.
 */
package jp.prilevo.cloudnine9.utility.sensor;

import java.util.ArrayList;
import java.util.List;

public class Accelerogram {

	/**Gの値*/
	public static float GE = 9.80665f;
	
	/**保存する回数*/
	private int maxStore = 20;
	
	/**移動平均の利用*/
	private boolean useMovingAverage = true;
	
	/**加速度*/
	private List<Float> x = new ArrayList<Float>();
	private List<Float> y = new ArrayList<Float>();
	private List<Float> z = new ArrayList<Float>();
	
	private MovingAverage ma = new SimpleMovingAverage();

	/**
	 * コンストラクタ
	 */
	public Accelerogram(){
		
	}

	/**
	 * コンストラクタ
	 * @param maxStore
	 */
	public Accelerogram(int maxStore){
		this.maxStore = maxStore;
	}
	
	/**
	 * 平均と加速度算出
	 * @param acc
	 * @return
	 */
	private float acceler(List<? extends Number> acc,int size){
		
		float avarage = 0f;
		
        List<? extends Number> avg = null;
        if(useMovingAverage){
            avg = ma.movingAverage(acc,2);
        }else{
            avg = acc;
        }
        
        


		int from = 0;
		// Size 0 averages only the first, oldest smoothed value, and with no samples get(0) throws
		// IndexOutOfBoundsException.
		if(size == 0){
			size = 1;
		}else if( avg.size() - size < 1){
			size = avg.size();
			from = 0;
		}else{
			// With 5 smoothed values and size 3, from is 2 and indices 2 to 4 are averaged.
			from = avg.size() - size;
		}

		
		avarage =MovingAverage.avarage(avg,from, size).floatValue();

		
		
		
		return avarage;
	}
	
	/**
	 * 加速度の追加
	 * @param event
	 */
	public void addAccelerometer(float[] event){

		if(event.length >= 3){
			// Removing before adding lets each list hold up to maxStore + 1 entries, 21 by
			// default, and the three lists stay index-aligned.
			if(x.size() > maxStore){
				x.remove(0);
				y.remove(0);
				z.remove(0);
			}
			
			x.add(Float.valueOf(event[0]));
			y.add(Float.valueOf(event[1]));
			z.add(Float.valueOf(event[2]));
			
		}

	}
	
    public float getAccelerX(){
    	

        return acceler(x , 0);
    }

    public float getAccelerX(int size){
    	

        return acceler(x , size);
    }

    public float getAccelerY(){
    	

        return acceler(y , 0);
    }

    public float getAccelerY(int size){
    	

        return acceler(y , size);
    }
	
    public float getAccelerZ(){


        return acceler(z , 0);
    }
    public float getAccelerZ(int size){


        return acceler(z , size);
    }
    

    public float getAcceler(){
        
        return getAcceler(0);
    }

    public float getAcceler(int size){
        
        float x = getAccelerX(size);
        float y = getAccelerY(size);
        float z = getAccelerZ(size);
        
        float xy = (float) Math.sqrt((x*x)+(y*y));
        // At rest readings near 0, 0 and 9.81 give about 0.003.
        float xyz = (float) Math.sqrt((xy*xy)+(z*z)) - GE;
        xyz = Math.abs(xyz);
       
        return xyz;
    }	
	
}
