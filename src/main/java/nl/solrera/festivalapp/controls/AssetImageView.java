/*
 * Shows an Asset's bitmap only while the view is within one page of the active photo, fetching it
 * in the background when needed. setDistance and setAsset both re-run viewImage. viewImage clears
 * the image when the distance is beyond ±1, shows the Asset's soft-referenced bitmap if it is
 * still live, or else starts a RetrieveImageTask. The task stores the decoded bitmap on the Asset.
 * On success it posts to a Handler that calls viewImage again on the thread that created the view,
 * where the bitmap is then found on the Asset.
 */
package nl.solrera.festivalapp.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

import nl.solrera.festivalapp.festivalobjects.Asset;

public class AssetImageView extends ImageView {
	
	public AssetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AssetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssetImageView(Context context) {
		super(context);
	}
	
	private Asset mAsset = null;
	/**
	 * Starts outside the visible range, so nothing loads until setDistance brings the view to -1,
	 * 0 or 1.
	 */
	private int mDistance = 99;
	
	public void setDistance(int distance) {
		mDistance = distance;
		viewImage();
	}
	
	public void setAsset(Asset asset) {
		mAsset = asset;
		viewImage();
	}
	
	public enum AsyncImageViewStatus {
		Pending,Running,Finished
	}
	
	private AsyncImageViewStatus mStatus = AsyncImageViewStatus.Pending;
	private Thread mWorkerThread = null;
	/**
	 * Created without a Looper, so it is bound to the thread that builds the view, and viewImage
	 * runs there.
	 */
	private Handler mImageRetrieveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewImage();
            mWorkerThread = null;
        }
    };
    
    class RetrieveImageTask extends AsyncTask<Asset, Void, Asset> {

		@Override
		protected Asset doInBackground(Asset... params) {
			
			Asset mAsset = params[0];
			Bitmap image;
			try {

				image = null;
	
				if (AssetImageView.this.mAsset.value != null) {
					// The thumbnail URL is the asset value with its "{0}" placeholder replaced by
					// "scaled".
					URL aURLthumb = new URL(mAsset.value.replace("{0}", "scaled"));
		            InputStream is = (InputStream) aURLthumb.getContent();
		            try {
		            	image = BitmapFactory.decodeStream(is);
		            } catch (Exception ex) {
		            	ex.printStackTrace();
		            } finally {
		            	is.close();
		            }
				}
			} catch (Exception e) {
				image = null;
				e.printStackTrace();
			}
			// Marked Finished whether or not the fetch worked, under the same lock that getImage
			// uses.
			synchronized (AssetImageView.this) {
				mStatus = AsyncImageViewStatus.Finished;
			}
			mAsset.image = new SoftReference<Bitmap>(image); // add the bitmap to the Asset, do this in every case

			return mAsset;
		}
		@Override
		protected void onPostExecute(Asset mAsset) {
			// A fetched bitmap goes back through the handler, which calls viewImage again to show
			// it. A failed fetch is not started again until the view is next shown.
			Message msg = new Message();
			if (mAsset.image.get() != null)
            	mImageRetrieveHandler.sendMessage(msg);	
		}
    	
    };
	
	private void getImage()
	{

            synchronized (this) {
        		if (mStatus == AsyncImageViewStatus.Running && mWorkerThread != null)
        		{
        			mWorkerThread.interrupt();
        			mWorkerThread = null;
        		}
        		mStatus = AsyncImageViewStatus.Running;
        		
        		RetrieveImageTask rt = new RetrieveImageTask();
        		rt.execute(mAsset);
                
            } // end synchronized	
	}
	
	private void viewImage() {
		if (mDistance > 1 || mDistance < -1) {
			super.setImageBitmap(null);
		} else if (mAsset != null && mAsset.image != null && mAsset.image.get() != null) {
			super.setImageBitmap(mAsset.image.get());
		} else if (mAsset != null && mAsset.value != null) {
			getImage();
		}
	}
}
