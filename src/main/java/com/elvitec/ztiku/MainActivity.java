/*
 * Prepares bundled SQLite databases before the Cordova page loads: onCreate creates the databases
 * folder beside the files directory, runs chmod on it, copies three asset files there with copyDb,
 * and only then calls loadUrl.
 */
package com.elvitec.ztiku;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);


		super.init();
		
		
		//加载sqlite数据库，放在应用内部/data/data/<包名>/databases中。
		//首先就必须复制到这里
		
		//得到/data/data/<包名>
		String dataDir=getFilesDir().getParent();
		String path=dataDir+File.separator+"databases";
		File file=new File(path);
		if(!file.exists()){
			file.mkdir();
		}	
		root(file.getAbsolutePath());
		// copyDb skips any file that already exists, so a changed asset never replaces a copy made
		// on an earlier launch.
		copyDb("user.db", file.getPath());
		copyDb("al.db", file.getPath());
		copyDb("jla.db", file.getPath());
		  
		loadUrl(launchUrl);
		
	}

	//复制数据库文件到databases目录下
	private  void  copyDb(  String  dbname  , String path){
		//判断目标文件是否存在
		
		String dbFilePath=path+File.separator+dbname;
		File  dbF=new File(dbFilePath);
		try {
			
			if(!dbF.exists()){
				
			   
					 dbF.createNewFile();
			    
				
			     try (InputStream  is=this.getAssets().open(dbname);
			     OutputStream os=new FileOutputStream(dbF)) {
			    int len=-1;
			    byte[]  buffer=new byte[1024];
			    // The asset is streamed in 1024-byte chunks, and read returns -1 at the end of the
			    // asset, which ends the loop.
			    while((len=is.read(buffer))!=-1){
			    	 os.write(buffer,0,len);
			    }			   
			    os.flush();
			     }
			    
			   }
		} catch (IOException e) {
			// Errors are logged and a partial copy dropped; onCreate still loads the page.
			dbF.delete();
			e.printStackTrace();
			Log.e("dan", "suoni", e);
		}
		

	}
	
	//chmod 777
	public  void  root(String path){
		String cmd="chmod 777 "+path;		
		try {
			// exec only starts the process, so the result of chmod is neither waited for nor
			// checked here.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {			
			e.printStackTrace();
			Log.e("dan", "suoni", e);
		}
	}
	
	
}
