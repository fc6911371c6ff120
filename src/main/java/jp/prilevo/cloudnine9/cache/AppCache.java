/*
 * Base class for caches that keep one Java-serialized object per file under
 * PropertiesConst.ROOT_CACHE_DIR_NAME + dir + "/" + filename. Reading returns null when the file
 * is missing or cannot be deserialized, and in the second case deletes the file. Writing deletes
 * the file and throws AppRuntimeException on an I/O failure.
 */
package jp.prilevo.cloudnine9.cache;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.prilevo.cloudnine9.constants.PropertiesConst;
import jp.prilevo.cloudnine9.exception.AppRuntimeException;
import jp.prilevo.cloudnine9.utility.FileUtil;

public class AppCache{

	/**
	 * Returns the stored object, or null; subclasses cast it and substitute a fresh default on
	 * null.
	 */
	protected Object doDeserialize(String dir, String filename){
		FileInputStream inputStream=null;//入力
		ObjectInputStream objectInputStream=null;
		Object obj=null;

		//キャッシュパスの生成
		StringBuilder sb=new StringBuilder();
		sb.append(PropertiesConst.ROOT_CACHE_DIR_NAME);
		sb.append(dir);
		sb.append("/");
		sb.append(filename);

		try {
			// ファイルストリームの取得
			inputStream = FileUtil.getFileInputStream(sb.toString());
			// A null stream is returned as null without logging or deleting anything.
			if(inputStream==null)return null;
			// デシリアライズ設定
			objectInputStream = new ObjectInputStream(inputStream);
			obj=objectInputStream.readObject();
		} catch (Exception e) {
			// Any failure, including an unknown class or a corrupt stream, deletes the file so the
			// next read starts from an empty cache instead of failing again.
			Log.e(getClass().getSimpleName(), "キャッシュのデシリアライズに失敗しました。 Path["+sb.toString()+"]");
			FileUtil.delete(sb.toString());
			obj=null;
		} finally{
			/** ファイルのクローズ **/
			if(objectInputStream!=null){
				try {
					objectInputStream.close();
				} catch (IOException e) {
					Log.e(this.getClass().getSimpleName(), "キャッシュのクローズに失敗しました。", e);
				}
			}
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(this.getClass().getSimpleName(), "キャッシュのクローズに失敗しました。", e);
				}
			}
		}
		return obj;
	}

	protected void doSerialize(String dir, String filename, Object obj){
		FileOutputStream outputStream=null;//出力
		ObjectOutputStream objectOutputStream=null;

		//キャッシュパスの生成
		StringBuilder sb=new StringBuilder();
		sb.append(PropertiesConst.ROOT_CACHE_DIR_NAME);
		sb.append(dir);
		sb.append("/");
		sb.append(filename);

		try {
			// ファイルストリームの取得
			outputStream = FileUtil.getFileOutputStream(sb.toString(), false);
			// シリアライズ設定
			objectOutputStream = new ObjectOutputStream(outputStream);
			// シリアライズ
			objectOutputStream.writeObject(obj);
			// Flushes the object stream's buffer before the streams are closed in finally.
			objectOutputStream.flush();
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "キャッシュのシリアライズに失敗しました。 Path["+sb.toString()+"]");
			FileUtil.delete(sb.toString());
			// The partial file is deleted first, so a later read finds no file rather than a
			// broken one.
			throw new AppRuntimeException(e);
		} finally{
			// ファイルのクローズ
			if(objectOutputStream!=null){
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					Log.e(this.getClass().getSimpleName(), "キャッシュのクローズに失敗しました。", e);
				}
			}
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(this.getClass().getSimpleName(), "キャッシュのクローズに失敗しました。", e);
				}
			}
		}

	}
}
