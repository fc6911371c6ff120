/*
 * Defines the smoothing step Accelerogram applies to each axis and a shared helper that averages a
 * slice of a list.
 */
package jp.prilevo.cloudnine9.utility.sensor;

import java.util.List;

public abstract class MovingAverage{

	
	/**
	 * 移動平均を取得。
	 * @param rawData 生データ
	 * @param interval 移動平均を取得する要素数
	 */
	public abstract List<? extends Number> movingAverage(List<? extends Number> rawData,int interval);

	/**
	 * 平均を求める。
	 * @param rawData
	 * @return 生データの平均
	 */
	public static Number avarage(List<? extends Number> rawData
	                                ,int from
	                                ,int size){
		
	    double avarage = 0;
	    
	   
	    // Sums indices from through from + size - 1, which must lie inside the list; size 0 gives
	    // 0/0, so NaN.
	    for(int i=from; i < from + size;++i ){
	        avarage = avarage +  rawData.get(i).doubleValue();
	    }
	    
	    avarage = avarage / size;

	    return avarage;
	    
	}
	
	protected Number _avarage(List<? extends Number> rawData
							, int from, int interval){
		
	    return avarage(rawData, from , interval);		
	}
	
}
