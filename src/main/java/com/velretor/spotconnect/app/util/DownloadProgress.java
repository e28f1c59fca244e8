package com.velretor.spotconnect.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

/**
 * DownloadProgress to show the progress.
 *
*/
public class DownloadProgress extends Dialog {



	private ProgressBar mProgressBar;
	private TextView mProgressTV;
	private TextView mTotalTV;
	private TextView mPercentageTV;
	private TextView mTitleTV;
	private Button mCancel;
    private ImageView  mTileImage ;
	

	public DownloadProgress(Context context) {
		super(context);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download_progress_layout);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
		mProgressBar.setHorizontalScrollBarEnabled(true);
		mProgressTV = (TextView)findViewById(R.id.progress_view);
		mTotalTV = (TextView)findViewById(R.id.total_view);
		mPercentageTV = (TextView)findViewById(R.id.percentage_view);
		mTitleTV = (TextView)findViewById(R.id.title);
		mCancel = (Button)findViewById(R.id.cancel);
		mTileImage = (ImageView)findViewById(R.id.tile_image);

	}

	/**
	 * Sets the Title
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitleTV.setText(title);
	}

	/**
	 * Sets the Percentage value
	 * @param val
	 */
	public void setPercentage(int  val) {
		mPercentageTV.setText(val +"%");
	}

	/**
	 * Sets the Maximum Value
	 * @param val
	 */
	public void setMax(int val) {
		mProgressBar.setMax(val);
		mTotalTV.setText(val +"");
	}

	/**
	 * Updating the progress value on TextView
	 * @param val
	 */
	public void setProgress(int val) {
		// A value above max is ignored entirely. The percentage uses integer division: 37 of 200
		// gives 3700 / 200 = 18%.
		int max = mProgressBar.getMax();
		if (val <= max) {
			mProgressBar.setProgress(val);
			// The trailing "/" lets the total view read as a fraction next to this text.
			mProgressTV.setText(val +"/");
			int percentage = max > 0 ? (val * 100) / max : 0;
			mPercentageTV.setText(percentage +"%");
		}
	}
	
	public void setProgressView(int val){
		mProgressTV.setText(val +"");
	}
	
	public void setTotal(int val){
		mTotalTV.setText(val +"");
	}

	/**
	 * Updating the view to icon visible
	 * @param draw
	 */
	public void setTileDrawable(Drawable draw){
	   mTileImage.setBackgroundDrawable(draw);	
	}
	
	/**
	 * Updating the view to icon visible
	 * @param resId
	 */
	public void setTileFromResource(int resId){
	   mTileImage.setBackgroundResource(resId);	
	}
	
	/**
	 * Updating the view to icon visible
	 * @param uri
	 */
	public void setTileFromUri(String uri){
		try{
			// A null or empty URI leaves the tile as it was. An OutOfMemoryError while decoding
			// also leaves it unchanged instead of ending the app.
			if(uri!=null && !uri.equals("") ){
				mTileImage.setImageURI(Uri.parse(uri));	
			}
		} catch (OutOfMemoryError exception) {
		}
	   
	}
	public Button getCancelButton() {
		return mCancel ;
	}

	/**
	 * Setting the progress bar  
	 * @param diff
	 */
    public void incrementProgressBy(int diff) {
        // If the sum passes max, the whole increment is dropped rather than clamped. With progress
        // 95, max 100 and diff 10, progress stays 95.
        int val = mProgressBar.getProgress();
        val = val + diff;
        int max = mProgressBar.getMax();
		if (val <= max) {
			mProgressBar.setProgress(val);
			mProgressTV.setText(val +"/");
			int percentage = (int) (((long) val * 100) / max);
			mPercentageTV.setText(percentage +"%");
		}
    }
	
}
