/*
 * Hands a finished video to the share target picked by the shareChannel extra, then sends the user
 * on to ShareResultActivity once they come back. onCreate copies the intent extras into fields and
 * calls shareByChannel. For each channel, shareByChannel builds a send intent, usually aimed at a
 * component from the paramResolveInfo extra or at a fixed package, and attaches the video as a
 * stream Uri. From API 24 that Uri comes from FileProvider under the package name plus
 * ".fileprovider"; on older releases it is a file Uri. onRestart reuses the same fields, so they
 * must stay set between the two calls. queryVideoUri backs up the media store inserts in channel 6
 * and in one case of channel 7.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;
import android.widget.Toast;

public class ShareBackgroundActivity extends BaseActivity{
	/**
	 * Holds this activity once onCreate has run; it is used for FileProvider lookups, the content
	 * resolver and resources.
	 */
	private Context context;
	/**
	 * Selects the branch in shareByChannel and is passed on unchanged in onRestart.
	 */
	private int shareChannel;
	private String path;
	private static final String TAG =ShareBackgroundActivity.class.getSimpleName();
	/**
	 * Stays -1 when the exporttype extra is absent.
	 */
	private int exportType = -1;
	private String editorType = "";
	private MediaDatabase mediaDatabase;

	/**
	 * Reads every extra into fields before sharing, because onRestart later forwards the same
	 * values. Missing extras keep their defaults: channel 1, exportType -1, an empty editorType,
	 * and a null path and mediaDatabase.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook_messenager_background);
		context = this;
		// The default 1 matches no branch in shareByChannel, so an intent without this extra
		// starts nothing and the activity just stays on its layout.
		shareChannel = getIntent().getIntExtra("shareChannel", 1);
		path = getIntent().getStringExtra("path");
		// The serialized MediaDatabase travels under the key "date" and is passed back out
		// unchanged in onRestart.
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("date");
		String exportTypeStr = getIntent().getStringExtra("exporttype");
		if(exportTypeStr != null) {
			// The type arrives as a string, so "3" becomes 3; a non-numeric value throws
			// NumberFormatException and onCreate fails.
			exportType = Integer.valueOf(exportTypeStr);
		}
		editorType = getIntent().getStringExtra("editorType");
		if(editorType == null) {
			editorType = "";
		}

		shareByChannel();
	}
	
	/**
	 * Runs when the user returns to this activity after the share target has been on top. It hands
	 * the same state to ShareResultActivity, finishes itself and clears the static
	 * VideoCreator.outputPath.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intent = new Intent();
		intent.setClass(this, ShareResultActivity.class);
		intent.putExtra("shareChannel", shareChannel);
		intent.putExtra("export2share", true);
		intent.putExtra("path", path);
		intent.putExtra("trimOrCompress", false);
		intent.putExtra("exporttype", exportType);
		intent.putExtra("editorType", editorType);
		intent.putExtra("date", mediaDatabase);
		startActivity(intent);
		finish();

		// finish() only schedules teardown, so this reset still runs after it.
		VideoCreator.outputPath = null;
	}
	
	/**
	 * Dispatches on shareChannel, and each branch builds its own send intent. Branches 2, 3 and 4
	 * start nothing unless path is an existing regular file; the other branches build the Uri
	 * without that check. Branches that read paramResolveInfo need that extra, because a null info
	 * throws when dereferenced.
	 */
	private void shareByChannel() {
		// Channel 15 shares nothing and closes at once.
		if(shareChannel == 15) {
			finish();
		}else if(shareChannel == 2) {
			Intent intent=new Intent();
			// Channel 2 targets a fixed component in another app instead of a resolved one.
			intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		File file=new File(path);
            if (file.exists() && file.isFile()) {
                intent.setType("video/*");
                Uri uri = Uri.fromFile(file);
                if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
                	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                	// FileProvider.getUriForFile throws IllegalArgumentException when the file
                	// lies outside the paths configured for that authority.
                	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
            
		} else if(shareChannel == 4) {
			// Channels 4 and 3 send to the exact activity the caller resolved, taken from the
			// paramResolveInfo extra.
			ResolveInfo info = (ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo");
			Intent intent=new Intent();
			intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
    		intent.setAction(Intent.ACTION_SEND);
    		intent.setType("video/*");
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		//分享视频
    		File file=new File(path);
            if (file.exists() && file.isFile()) {
                intent.setType("video/*");
                Uri uri = Uri.fromFile(file);
                if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
                	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
		} else if(shareChannel == 3) {
			ResolveInfo info = (ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo");
			ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
	        Intent intent =new Intent("android.intent.action.SEND");
	        intent.setType("video/*");
	        intent.setComponent(componentName);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        //分享视频
    		File file=new File(path);
            if (file.exists() && file.isFile()) {
            	intent.setType("video/*");
            	Uri uri = Uri.fromFile(file);
                if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
                	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
                }
            	intent.putExtra(Intent.EXTRA_STREAM,uri);
            	startActivity(intent);   
            }
            
    		
		} else if(shareChannel == 5) {
			ResolveInfo info = (ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo");
			// Below API 24 the path is wrapped as a file uri. From 24 on, the same value is read
			// as a filesystem path.
			Uri uri = Uri.fromFile(new File(path));
			ActivityInfo activityInfo = info.activityInfo;
			ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
			Intent intent =new Intent("android.intent.action.SEND");
			intent.setType("video/*");
			intent.setComponent(componentName);
			// Branch 5 adds a fixed title, subject and hashtag text beside the stream.
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
            	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
            }
        	intent.putExtra(Intent.EXTRA_STREAM,uri);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
		} else if(shareChannel == 6) {
			// Channel 6 registers the file in the external video table of MediaStore so the target
			// can receive a content Uri. The capacity of 4 is only an initial size for the three
			// values put.
			ContentValues contentvalues = new ContentValues(4);
			// DATE_ADDED is stored in seconds, so 1234567 ms becomes 1234.
			contentvalues.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
			contentvalues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			Logger.info("cxs", "share path = " + path);
			contentvalues.put(MediaStore.Video.Media.DATA, path);
			Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentvalues);
			// A null insert result falls back to finding an existing row for the same path. If
			// none is found, the user sees an error toast, the failure is reported and nothing is
			// shared.
			if (null == uri) {
				String uriStr = queryVideoUri(context, path);
				if (null == uriStr) {
					ToastUtil.showTextWithGravity(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
					WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
					return;
				}
				uri = Uri.parse(uriStr);
			}
			ActivityInfo activityInfo = ((ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
			ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
			Intent intent =new Intent("android.intent.action.SEND");
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Created byMaster Recorder:http://screencast.example/free\n#Master Recorder");
			intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
			// On API 24+ the media store Uri obtained above is replaced by a FileProvider Uri, so
			// it reaches the intent only on older releases.
			if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if(shareChannel == 8) {
			Uri uri = Uri.fromFile(new File(path));
			ActivityInfo activityInfo = ((ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo")).activityInfo;
			// Unlike the earlier branches, channel 8 builds the component from
			// activityInfo.packageName, and a failed start is logged instead of crashing.
			ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
			Intent intent =new Intent("android.intent.action.SEND");
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TITLE, "Title");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
			if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			}catch (Exception e) {
				Logger.info(TAG, e.toString());
			}
		} else if(shareChannel == 9) {
			Uri uri = Uri.fromFile(new File(path));
		    // Channel 9 targets a fixed component without any ResolveInfo. If that app is absent,
		    // startActivity throws and the stack trace is printed.
		    ComponentName componentName = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
	        Intent intent =new Intent("android.intent.action.SEND");
	        intent.setType("video/*");
	        intent.setComponent(componentName);
	        intent.putExtra(Intent.EXTRA_TITLE,"Title");
	        intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
	        intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
	        //分享视频
            if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
            	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
            }
        	intent.putExtra(Intent.EXTRA_STREAM,uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
            	startActivity(intent);
            }catch (Exception e) {
				e.printStackTrace();
			}
		} else if(shareChannel == 10) {
			File file=new File(path);
			
			// Channel 10 passes no component, so the system resolves the receiving app. The
			// subject is the file name and the body is a string resource.
			Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
	        shareIntent.putExtra("subject", file.getName());
	        shareIntent.setType("video/*");
	        shareIntent.putExtra(
                    "body",
                    getResources().getString(
                            R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder")
                            );
	        Uri uri = Uri.fromFile(file);
	        if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
            	shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
			
		} else if(shareChannel == 11) {
			// Channel 11 sends only the hashtag text and the stream to the resolved activity.
			ResolveInfo info = (ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo");
			Uri uri = Uri.fromFile(new File(path));
			ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
			Intent intent =new Intent("android.intent.action.SEND");
			intent.setType("video/*");
			intent.setComponent(componentName);
			intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");
            if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
            	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
            }
			intent.putExtra(Intent.EXTRA_STREAM,uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (shareChannel == 14) {
			// Channel 14 shares through MessengerUtils with request code 1 and type video/mp4. The
			// file Uri built here is used only below API 24; from API 24 the FileProvider Uri is
			// used instead.
			Uri uri = Uri.parse("file://"+path);
	        MessengerUtils.shareToMessenger(
	                ShareBackgroundActivity.this,
	                1,
	                ShareToMessengerParams.newBuilder(android.os.Build.VERSION.SDK_INT >= 24
	                		? FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path))
	                		: uri, "video/mp4")
	                        .setMetaData("{ \"video\" : \"video\" }")
	                        .build());
		} else if (shareChannel == 13){
			File file=new File(path);
			// Channel 13 builds the same intent as channel 10 but without the smsto: data Uri.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.putExtra("subject", file.getName());
	        shareIntent.setType("video/*");
	        shareIntent.putExtra(
                    "body",
                    getResources().getString(
                            R.string.send_to_friend_sms).replace("V Recorder", " Master Recorder")
                            );
	        Uri uri = Uri.fromFile(file);
	        if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
            	shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            	uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
		} else if (shareChannel == 7){
			ResolveInfo info = (ResolveInfo)getIntent().getParcelableExtra("paramResolveInfo");
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			// Only this one package name goes through the media store registration. Every other
			// resolved target gets the file Uri or FileProvider Uri directly.
			if(info.activityInfo.packageName.equals("com.google.android.youtube")){
				 // Uses the same insert and fallback as channel 6, with the same error toast,
				 // report and early return when no row can be found.
				 ContentValues contentvalues = new ContentValues(4);
		         contentvalues.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
		         contentvalues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		         Logger.info("cxs", "share path = " + path);
		         contentvalues.put(MediaStore.Video.Media.DATA, path);
		         Uri uri2 = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentvalues);
		         if (null == uri2) {
		         		String uri2_str = queryVideoUri(context, path);
		                 if (null == uri2_str) {
		                 		ToastUtil.showTextWithGravity(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
		                 		WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		                 		return;
		                 } else {
		                 		uri2 = Uri.parse(uri2_str);
		                 }
		         }
		         
				ComponentName componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				Intent intent =new Intent("android.intent.action.SEND");
				intent.setType("video/*");
				intent.setComponent(componentName);
				intent.putExtra(Intent.EXTRA_TITLE, "Title");
				intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
				intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");	
				// As in channel 6, on API 24+ uri2 is replaced by a FileProvider Uri.
				if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
                	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                	uri2 = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
                }
				intent.putExtra(Intent.EXTRA_STREAM, uri2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else {
				Logger.debug("shareDefault", "packageName" + info.activityInfo.packageName + "name"
						+ info.activityInfo.name);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				if(android.os.Build.VERSION.SDK_INT >= 24){// 如果是7.0+须使用该方法
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",new File(path));
				}
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_TEXT, "#Master Recorderapp made with @Master Recorderapp");						
				// The component here uses activityInfo.packageName, where the branch above uses
				// applicationInfo.packageName.
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		}
	}
	
	
	/**
	 * Looks up the media store content Uri of a video file, such as
	 * content://media/external/video/media/2501
	 */
	public static String queryVideoUri(Context context, String path) {
		// Returns the content Uri string for the first media store video whose _data column
		// matches path. It returns null when nothing matches.
		ContentResolver resolver = context.getContentResolver();
		String uri = null;
		Cursor cursor = null;
		try{
			Uri baseUri = MediaStore.Video.Media.getContentUri("external");
			String[] projection = new String[1];
			projection[0] = "_id";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = path;
			// LIKE treats _ and % in path as wildcards, so a path containing them can match other
			// rows; only the first row is read.
			cursor = resolver.query(baseUri, projection, "_data LIKE ?",
					selectionArgs, null);
			// The cursor is moved before the count check; with zero rows the method returns null
			// before any column is read.
			cursor.moveToFirst();
			int idColumn = cursor.getColumnIndex(projection[0]);
			Logger.debug("cxs", "columnIndex=" + idColumn);
			int count = cursor.getCount();
			if (count == 0) {
				cursor.close();
				return null;
			}
			// The row id is appended to the external video base Uri after a slash. An id of -1
			// leaves uri null.
			long id = cursor.getLong(idColumn);
			cursor.close();
			if (id != -1) {
				uri = baseUri.toString() + "/" + id;
			}
			Logger.info("cxs", "videoUriStr=" + uri);
			return uri;
		}catch(Exception ex){
			if (cursor != null) {
				cursor.close();
			}
			ToastUtil.showTextWithGravity(context.getResources().getString(R.string.share_info_error), -1, Toast.LENGTH_LONG);
    		WindowHelper.reportEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		return uri;
	}
}
