/*
 * Builds WeChat messages and sends them through an IWXAPI registered in the constructor. share
 * sends either the app's web page link or a local file (track, watermark sprite or recording) to a
 * chat session, and shareImage sends an image to a chat or the timeline, compressing a thumbnail
 * for chats only. Each request gets a transaction id from withTimestamp, and onResp only logs the
 * reply.
 */
package com.letv.run4fun.social;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.letv.run4fun.HomeActivity;
import com.letv.run4fun.R;
import com.letv.run4fun.VoicePlayer;
import com.letv.run4fun.runapp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Uses the activity from its constructor, not the static one. The constructor hands the
 * launching intent to handleIntent.
 */
public final class WeChatShare extends SocialAccount implements IWXAPIEventHandler {
	private IWXAPI api;
	HomeActivity homeActivity;
	public WeChatShare(HomeActivity act) {
		homeActivity = act;
		api = WXAPIFactory.createWXAPI(homeActivity, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(homeActivity.getIntent(), this);
	}
	
	public static void prepare() {
	}
	
	public static void finish() {
	}
	
	/**
	 * Appends the current millisecond time to the tag, e.g. "imgshareappdata" at 1700000000000
	 * gives "imgshareappdata1700000000000"; a null tag yields the digits alone.
	 */
	private static String withTimestamp(String tag) {
		if (tag == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return tag + System.currentTimeMillis();
		}
	}
	
	/**
	 * 已装微信才能用,未装则显示预览，提示要安装微信引擎
	 */
	public final void share(String key) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		WXMediaMessage msg = null;
		// An empty key shares the app's web page, with the launcher icon scaled to 150x150 and
		// PNG-encoded as the thumbnail.
		if(key.equals("")) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.letv.run4fun";
			msg = new WXMediaMessage(webpage);
			Bitmap thumb = BitmapFactory.decodeResource(homeActivity.getResources(), R.drawable.ic_launcher); 
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			msg.thumbData = output.toByteArray();
			msg.description = "好玩，简单，专注，准确，省电，和我一起跑起来吧！";
			msg.title = "爱跑,一个好玩的跑步软件";
		} else {
			msg = new WXMediaMessage();
			String[] nameArray = key.split("/");
			// The sender label uses the stored irun uid in brackets, or an anonymous marker when
			// none is saved.
			String uid = ((runapp)homeActivity.getApplication()).getSetting("irun_uid");
			String who = "";
			if(!uid.equals("")) {
				who = "["+uid+"]分享的";
			}else {
				who = "[匿名]分享的";
			}
			// split drops trailing empty strings, so a key made only of slashes gives an empty
			// array and the message goes out with no media object.
			if (nameArray.length > 0) {
				String name = nameArray[nameArray.length - 1];

				// The thumbnail is an optional saved QR image; if it cannot be decoded the message
				// is sent without thumbData.
				Bitmap thumb = BitmapFactory.decodeFile(runapp.getDirPath(2)+"/qr_dl_qq.png"); 
				if(thumb!=null){
					Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
					msg.thumbData = output.toByteArray();
				}
				
				WXFileObject file = null;
				String pure_name="";
				if (name .endsWith("bs.track") ) {
					// share a copy of the track saved as track.t
					File track = new File(key);
					// The copy sits beside the original as track.t, and that copy is the file
					// attached.
					String copyPath = track.getParentFile().getAbsolutePath()+"/track.t";
					VoicePlayer.getInstance(homeActivity);
					VoicePlayer.copyFile(key, copyPath);
					Log.e("wokao cp:", key+"-->"+copyPath);
					file = new WXFileObject(copyPath);
					// e.g. "12.30.bs.track" loses ".bs.track" to give "12.30", then dots become
					// colons: "12:30".
					pure_name = name
							.replace(".bs.track", "")
							.replace(".", ":");
					msg.description = "分享轨迹【"+pure_name+"】给微信好友";
					msg.title = "点我查看"+who+"轨迹【"+pure_name+"】";
				}else if(name.endsWith("svg.o3.o")) {
					file = new WXFileObject(key);
					msg.description = "分享水印精灵到微信好友";
					msg.title = "点我导入"+who+"水印精灵到爱跑";
				} else {
					file = new WXFileObject(key);
					// Any other name is treated as a recording, e.g. "morning.o2.o" becomes
					// "morning".
					pure_name = name
							.replace(".o2.o", "");
					msg.description = "分享录音【"+pure_name+"】到微信好友";
					msg.title = "点我导入"+who+"录音方案【"+pure_name+"】到爱跑";
				}
				msg.mediaObject = file;
				
			}
		}
		
		req.transaction = withTimestamp("fileshareappdata");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	public final void shareImage(String imagePath, boolean isFriends) {
		
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = imagePath;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 现在支持会话和朋友圈
		if (!isFriends) {
			// Reached only for chats; timeline posts carry no thumbData.
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int maxWxSize = 32;//K
			// Very tall images are cut to a height of 4.375 times the width, e.g. 200x1000 becomes
			// 200x875, before scaling to 240 wide: 875*240/200 = 1050 high.
			if(w*4.375<h) {
				bmp = Bitmap.createBitmap(bmp, 0, 0, w, (int) (w*4.375)); 
			}
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 240, bmp.getHeight()*240/bmp.getWidth(), true);
			int left = 9;//最多9次
			int level = 90;
			// Up to nine JPEG passes start at quality 90 and stop once the data is under 32*1024 =
			// 32768 bytes; if all fail, the last output is kept.
			while(left-->0) {
				//压图质量
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				thumbBmp.compress(Bitmap.CompressFormat.JPEG, level, output);
				msg.thumbData = output.toByteArray();
				Log.e("wokao wxmsg len=",msg.thumbData.length+"/"+level+"/"+left);
				if(msg.thumbData.length<maxWxSize*1024) {
					break;
				}
				
				// The next quality scales by the overshoot, e.g. 90*32768/65536 = 45; from the
				// fourth pass on (left below 6) it is cut to 70% with truncation, then clamped to
				// 0..100.
				int acc = level* maxWxSize*1024 /msg.thumbData.length;
				if(left<6) {
					acc*=0.7;
				}
				level = Math.max(Math.min(acc, 100), 0);
			}
			bmp.recycle();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = withTimestamp("imgshareappdata");
		req.message = msg;
		req.scene = !isFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("wokao", resp.toString());
		int errCode = resp.errCode;
	}

}
