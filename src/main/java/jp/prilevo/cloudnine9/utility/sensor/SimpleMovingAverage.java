/*
 * Simple moving average: each output is the mean of interval consecutive inputs, so 4 inputs with
 * interval 2 give 3 outputs. Null or empty input gives an empty list, and input shorter than the
 * window is copied unchanged.
 */
package jp.prilevo.cloudnine9.utility.sensor;

import java.util.ArrayList;
import java.util.List;

/**
 * 単純移動平均を取得
 */
public class SimpleMovingAverage extends MovingAverage{

	
	/**
	 * 移動平均を取得。
	 * @param rawData 生データ
	 * @param interval 移動平均を取得する要素数
	 */
	@Override
	public List<? extends Number> movingAverage(List<? extends Number> rawData,int interval){
		
		List<Number> result = new ArrayList<Number>();
		
		if(rawData == null || rawData.size() < 1){
			return result;
		}
		
		if(rawData.size() < interval){
			
			for (Number number : rawData) {
				result.add(number);
			}
			
		}else{
			
			for (int i = 0; i < rawData.size() - interval + 1; i++){
				
				
				
				result.add(_avarage(rawData,i,interval));
			}
			
		}
		
		return result;
		
	}

}
