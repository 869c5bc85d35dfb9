/*
 * Lets a logged-in user choose a picture from the gallery or the camera, crop and rotate it, then
 * save it and post it as the user's avatar. onCreate checks the stored user, wires the buttons
 * and, unless the activity is being rebuilt, opens the chooser dialog. pickImage and captureImage
 * launch the external activity and record requestCodeNow and, for a capture, imagePath. The result
 * arrives in onActivityResult, or after a rebuild through onRestoreInstanceState and showPhoto,
 * and selectImage loads it into the cropper. The upload button crops, scales, saves to the crop
 * path and posts that file with UploadCallback.
 */
package com.jaldavan.wybz.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.ApiClient;
import com.jaldavan.wybz.image.util.ImageSampler;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.utils.UserUtils;
import com.jaldavan.wybz.view.UserPhotoDialog;
import com.jaldavan.wybz.view.cropper.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 头像裁剪页面
 */
public class CropperActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Bundle keys for the crop aspect ratio. onRestoreInstanceState reads the saved values back
	 * into aspectRatioX and aspectRatioY, which start at 10 by 10.
	 */
	private static final String ASPECT_RATIO_X_KEY = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y_KEY = "ASPECT_RATIO_Y";
	private CropImageView cropImageView;
	private TextView uploadView;
	private TextView rotateView;
	private ImageView backView;
	private Bitmap croppedBitmap;
	private String imagePath;

	private int aspectRatioX = 10;
	private int aspectRatioY = 10;
	private UserPhotoDialog photoDialog;
	private boolean hasPicture = false;

	/**
	 * True when the activity was rebuilt from a saved Bundle. It suppresses the chooser dialog in
	 * onCreate and the capture reload in onActivityResult, and resetState clears it once a new
	 * pick or capture starts.
	 */
	private boolean restoring = false;


	Handler cropHandler=new CropHandler(this);
	UserBean currentUser;

	
	Context context=this;
	int pickRequestCode=2;
	int captureRequestCode=1;
	/**
	 * Request code of the pick or capture launched last, or -1 before any. It is saved with
	 * imagePath so showPhoto knows how to reload after a rebuild.
	 */
	int requestCodeNow=-1;
	ProgressDialog progressDialog=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(context).onAppStart();
		
		//如果，savedInstanceState 有值，说明是被回收的。
		if(savedInstanceState!=null){
			restoring=true;
		}
		System.err.println("===========savedInstanceState:"+savedInstanceState);
		System.err.println("===========");
		System.err.println("===========restorein:"+restoring);
		setContentView(R.layout.activity_cropper);
		//判断用户是否已登录
		currentUser = UserUtils.getUser(this);
		// finish only schedules the close, so the remaining setup below still runs.
		if (currentUser == null || currentUser.getUserid() == null) {
			ToastUtils.toast(this, "用户数据异常");
			finish();
		}

		// 初始化控件
		cropImageView = (CropImageView) findViewById(R.id.cropper_civ_pic);
		uploadView = (TextView) findViewById(R.id.cropper_tv_upload);
		backView = (ImageView) findViewById(R.id.cropper_iv_back);
		rotateView = (TextView) findViewById(R.id.cropper_tv_rotate);

		uploadView.setOnClickListener(this);
		backView.setOnClickListener(this);
		rotateView.setOnClickListener(this);

		cropImageView.setFixedAspectRatio(false);
		
		
		// 初始化头像对话框
		initPhotoDialog();
		if(!restoring){
			showPhotoDialog();			
		}
		
	}

	private void showPhotoDialog() {
		photoDialog.show();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// getpic is always written as true, so every restore calls showPhoto. With no path saved,
		// selectImage then shows the choose-album toast instead of loading anything.
		outState.putBoolean("getpic", true);
		outState.putString("imagePath", imagePath);
		outState.putInt("requestCode_now", requestCodeNow);		
		super.onSaveInstanceState(outState);
		outState.putInt(ASPECT_RATIO_X_KEY, aspectRatioX);
		outState.putInt(ASPECT_RATIO_Y_KEY, aspectRatioY);
		System.err.println("======onSaveInstanceState");		
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		aspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X_KEY);
		aspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y_KEY);
		System.err.println("======onRestoreInstanceState");						
		hasPicture=savedInstanceState.getBoolean("getpic");
		imagePath=savedInstanceState.getString("imagePath");
		requestCodeNow=savedInstanceState.getInt("requestCode_now");
		
		if(hasPicture){
			//如果转屏之前已经拍照，则拿到照片
			showPhoto();
		}
	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, double newWidth,
			double newHeight) {

		// Scale factors are target over source for each axis. A 400 by 300 crop scaled to 200 by
		// 200 uses 0.5 and about 0.667, so the result is exactly the target size whatever the
		// shape of the source.
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight)
				/ height);

		return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height,
				matrix, true);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cropper_iv_back:
			finish();
			break;

		case R.id.cropper_tv_upload:
			// 上传用户头像
			croppedBitmap = cropImageView.getCroppedImage();
			// Only the height is tested. A crop taller than 200 pixels is forced to 200 by 200,
			// while a 300 by 150 crop is uploaded at its own size.
			if (croppedBitmap != null && croppedBitmap.getHeight() > 200) {
				croppedBitmap = scaleBitmap(croppedBitmap, 200, 200);
			}
			saveAndUpload(croppedBitmap);
			break;

		case R.id.cropper_tv_rotate:
			// 旋转图片
			cropImageView.rotateImage(90);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 将大图片加载到内存中 （采用的方法是修改位图的采样率，根据实际需求加载的时候按照固定的倍数进行缩放，能有效地节省内存）
	 */
	private Bitmap decodeSampledBitmap(String pathName) {

		// 这里就只将位图边界放到options中，不需要去读入整个位图。
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, opts);
		// 取出宽高
		int width = opts.outWidth;
		int height = opts.outHeight;
		// 设置采样率 inSampleSize为1的时候采样后的图片和源文件一样大，为2的时候就宽高变为原来的1/2
		int inSampleSize = 1;
		// Halves both sides while each half would still be at least 600. A 2400 by 1800 image
		// stops after one pass at 1200 by 900, which gives inSampleSize 2.
		while (width / 2 >= 600 && height / 2 >= 600) {
			width /= 2;
			height /= 2;
			inSampleSize *= 2;
		}

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		// 将位图加载进来
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		// 再进行质量压缩
		bitmap = this.compressBitmap(bitmap);
		return bitmap;

	}

	/*
	 * 将bitmap压缩，减少图片质量，但不影响图片的大小
	 */
	private Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);

		// Re-encodes into the emptied stream while the result exceeds 100 KB, lowering the quality
		// argument by 10 on each pass. The last bytes are decoded into a new Bitmap rather than
		// returning the input.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);

			options -= 10;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(bais, null, null);
	}

	final void pickImage() {
		try {
			resetState();
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, pickRequestCode);
			// Recorded after launching so that the result, and a later rebuild, can tell a pick
			// from a capture.
			requestCodeNow=pickRequestCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetState() {
		// Clears the previous choice so that a stale path or restore flag does not affect the new
		// result.
		restoring=false;
		hasPicture = false;
		imagePath = null;
	}

	final void captureImage() {
		try {
			resetState();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			String smallPicPath = Environment.getExternalStorageDirectory()
					.toString() + "/wybz/selectimage";
			File dirPhotoPath = new File(smallPicPath);
			if (!dirPhotoPath.exists()) {
				dirPhotoPath.mkdirs();
			}
			// The capture is written to a file named by the current milliseconds in that folder.
			// imagePath is set before launching so onSaveInstanceState can keep it if this
			// activity is destroyed while the camera runs.
			File file = new File(dirPhotoPath, System.currentTimeMillis()
					+ ".jpg");
			imagePath = file.getAbsolutePath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(intent, captureRequestCode);
			requestCodeNow=captureRequestCode;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		System.err.println("======onResume");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.err.println("======onActivityResult");		

		// A capture is accepted even without an Intent, because the picture is read from
		// imagePath. A pick needs the returned Intent for its Uri.
		if (requestCode == captureRequestCode || (requestCode == pickRequestCode && data != null)) {
			// When rebuilt, onRestoreInstanceState has already loaded a capture through showPhoto; a
			// pick started before the rebuild comes only with this result.
			if(!restoring || requestCode == pickRequestCode){
				//图片选择有效时
				selectImage(data,requestCode);
			}
		} else {
			ToastUtils.toast(context, "图片选择失败");
		}
	}
 
	private void showPhoto() {
		
		// No Intent was delivered here: a pick's Uri, kept in imagePath, is passed back as its data.
		selectImage(requestCodeNow == pickRequestCode && imagePath != null
				? new Intent().setData(Uri.parse(imagePath)) : null, requestCodeNow);
		System.err.println("======showPhoto");
		System.err.println("======imagePath:"+imagePath);		
	}
	private void selectImage(Intent data, int requestCode) {
		System.out.println("====selectImage:"+requestCode);		
		System.out.println("====data:"+data);		
		// There is nothing to load when neither an Intent nor a saved capture path or pick Uri is
		// present.
		if (data == null && imagePath == null) {
			ToastUtils.toast(context, "请选择相册");
		} else {
			Bitmap bitmap = null;
			// On this branch data is not null. The shown callers pass an Intent for a pick
			// whenever a result Intent or a saved Uri exists, and the test above catches the
			// remaining case.
			if (requestCode == pickRequestCode) {
				Uri mImageCaptureUri = data.getData();
				System.out.println("====mImageCaptureUri:"+mImageCaptureUri);	
				//得到相册选择的图片
				if (mImageCaptureUri != null) {
					// Kept so that a recreated activity can load the same pick again.
					imagePath = mImageCaptureUri.toString();
					try {
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
								mImageCaptureUri);

						if (bitmap != null) {
							cropImageView.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (requestCode == captureRequestCode) {
				// 得到执照的图片。进行压缩处理
				System.out.println("====得到执照的图片。进行压缩处理"+imagePath);					
				try {
					// Reads the file at the path set in captureImage. A failure leaves bitmap
					// null, so the cropper keeps its current image.
					bitmap = ImageSampler.sample(imagePath, 800);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.toast(context, "图片选择失败");
			}
			// For a pick the bitmap was already set above, so it is set a second time here.
			if(bitmap!=null){
				cropImageView.setImageBitmap(bitmap);
			}
		}
	}

	// 保存图片
	private void saveAndUpload(Bitmap cropBitmap) {
		if (cropBitmap == null) {
			ToastUtils.toast(this, "图片出错");
			return;
		}

		// The upload reads the file from this same crop path, so it runs only after the save
		// reports success.
		boolean result = FileUtils.saveBmp(FileUtils.getCropImagePath(),
				cropBitmap, true);
		if (result) {// 保存成功
			// 上传头像
			uploadAvatar();
		} else {
			ToastUtils.toast(this, "图片保存失败");
		}
	}

	public void openCa(View view) {
		this.showPhotoDialog();
	}

	// 初始化选择图片的弹出框
	private void initPhotoDialog() {
		// Choices made in the dialog go to a PhotoPickListener that holds this activity.
		photoDialog = new UserPhotoDialog(context);
		photoDialog
				.setOnPhotoChooseListener(new PhotoPickListener(this));
	}


	private void uploadAvatar() {

		// The dialog is built once and reused on later uploads, and the user cannot cancel it.
		if(progressDialog==null){
			//启动上传图片
			progressDialog = new ProgressDialog(this);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("userid", currentUser.getUserid());
		// If the crop file cannot be opened, the exception is only printed and the request is
		// still posted with the user id.
		try {
			params.put("headfile",new File(FileUtils.getCropImagePath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ApiClient.post(ApiClient.getAvatarUrl(), params,
				new UploadCallback(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent sees each visible period.
		MobclickAgent.onPause(this);
	}

}
