/*
 * Loads the picture stored at the temporary avatar path into a ClipImageLayout and lets the user
 * crop it. The clip button saves the cropped bitmap to the avatar path and finishes with result
 * 200. The cancel text finishes without setting a result.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.XmwR;
import com.calribex.util.Tools;
import com.calribex.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * XMW 	裁剪图片页
 *
 */
public class XmwCutPictureActivity extends Activity implements View.OnClickListener {
	/**
	 * Both paths are built once, when the class loads, from Tools.getPictureDirectory(); the temp
	 * file must already exist before this screen opens.
	 */
	public static final String AVATAR_TEMP_PATH = Tools.getPictureDirectory() + File.separator + "Xmw_avatar_temp.png";
	public static final String AVATAR_PATH = Tools.getPictureDirectory() + File.separator + "Xmw_avatar.png";
	private ClipImageLayout mClipImageLayout;
	private Button btn_clip;
	private TextView textView1;
	private Uri imageUri;

	public XmwCutPictureActivity(){
		super();
		imageUri = Uri.fromFile(new File(AVATAR_TEMP_PATH));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(XmwR.layout.xmw_cut_image);
		initView();
	}

	private void initView() {
		mClipImageLayout = (ClipImageLayout) findViewById(XmwR.id.id_clipImageLayout);
		Bitmap bitmap;
		try {
			// If the file cannot be read, the stack trace is printed and the clip layout stays
			// without an image.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(new File(AVATAR_TEMP_PATH)));
			mClipImageLayout.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		btn_clip = (Button) findViewById(XmwR.id.btn_clip);
		textView1 = (TextView) findViewById(XmwR.id.textView1);
		textView1.setOnClickListener(this);
		btn_clip.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == XmwR.id.btn_clip) {
			Bitmap bitmap = mClipImageLayout.clip();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 1,  baos);
			
			// The clipped bitmap is written to AVATAR_PATH before the result is set, so a caller
			// that sees 200 finds the file in place.
			Tools.saveBitmap(bitmap, AVATAR_PATH);
			
			setResult(200);
			finish();
			
		} else if (id == XmwR.id.textView1) {
			finish();
		}

	}

}
