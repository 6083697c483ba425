/*
 * Plays one video asset of a film event or news item, chosen by the Key, Type and Index intent
 * extras. YouTube assets are handed to an external viewer and the activity closes. Blue Billy Wig
 * clips may first need their details fetched through the festival client, whose reply arrives in
 * responseReceived. VideoDock assets play at once. reload builds the stream URI for the asset and
 * starts the VideoView, or closes the activity when no URI can be built; onPause cancels pending
 * requests, and onResume asks again for clip details that never arrived.
 */
package nl.solrera.festivalapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.FestivalClient;
import nl.solrera.festivalapp.FestivalClientResponseHandler;
import nl.solrera.festivalapp.GoogleTracker;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.AssetFestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClipAsset;

public class VideoPlayerActivity extends Activity implements FestivalClientResponseHandler
{
	private FestivalClient mClient = ApplicationGlobals.festivalClient;
	private VideoView mVideoView = null;
	private Asset mAsset = null;
	/**
	 * True between onPause and the next onResume, so the first onResume after onCreate does not
	 * repeat the detail request onCreate already made.
	 */
	private boolean mPaused = false;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	GoogleTracker.trackScreen(this, "VideoPlayer");

        // Without the global client no item can be looked up, so the activity closes before any
        // layout is set.
        if (mClient == null)
    	{
    		finish();
    	}
    	else
    	{
	        // Must come before setContentView for the title bar to be removed.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.video_player);        
	        
	        mVideoView = (VideoView) findViewById(R.id.videoplayer_videoView);
	        MediaController mediaController = new MediaController(this);
	        mediaController.setAnchorView(mVideoView);
	        mVideoView.setMediaController(mediaController);
	        
	        String key = this.getIntent().getStringExtra("Key");
	        String type = this.getIntent().getStringExtra("Type");
	        // Index picks the asset within the item and defaults to 0, the first one.
	        int index = this.getIntent().getIntExtra("Index", 0);
	        
	        if (type.equals("FilmEvent"))
	        {
	        	AssetFestivalItem item = (AssetFestivalItem)mClient.filmEvents.itemWithKey(key);
	        	mAsset = item.assets.assetAtIndex(index);
	        }
	        else if (type.equals("News"))
	        {
	        	AssetFestivalItem item = (AssetFestivalItem)mClient.news.itemWithKey(key);
	        	mAsset = item.assets.assetAtIndex(index);
	        }
	        
	        // Non-video assets close the activity right away; a video type outside the three cases
	        // does nothing.
	        if (mAsset.type == Asset.AssetType.Video)
	        {
	        	switch(mAsset.videoType)
	        	{
	        	case Youtube:
	        		// open youtube player app
	        		Intent videoClient = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v=" + mAsset.value));
	        		startActivity(videoClient);
	        		finish();
	        		break;
	        		
	        	case BlueBillyWig:
	        		if (!mAsset.detailsLoaded)
	        		{
	        			// This activity is passed as the handler, so the reply reaches
	        			// responseReceived, which calls reload.
	        			mClient.extendAsset(mAsset, this);
	        		}
	        		else
	        		{
	        			reload();
	        		}
	        		break;
	        		
	        	case VideoDock:
	        		reload();
	        		break;
	
        		default:
	        	}
	        }
	        else
	        {
	        	finish();
	        }
	        
	        
    	}
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Drops requests registered for this handler, so no reply arrives while paused.
    	mClient.cancelRequests(this);    	
    	mPaused = true;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// A clip's details that onPause cancelled before they arrived are asked for again.
    	if (mPaused && mAsset.videoType == Asset.VideoType.BlueBillyWig && !mAsset.detailsLoaded)
    	{
    		mClient.extendAsset(mAsset, this);
    	}
    	mPaused = false;
    }
    
	@Override
	public void responseReceived(ServerResponse serverResponse) 
	{
    	// Only a media clip response means the clip details are now loaded and the video can
    	// start.
    	if (serverResponse.responseType == ServerResponse.ServerResponseType.ServerResponseTypeMediaClip)
    	{
    		reload();
    	}
	}
	
	private void reload()
	{
		Uri videoURI = null;
		String videoUriString = null;

		switch(mAsset.videoType)
		{
		case Youtube:
			videoUriString = mAsset.value;
			break;
			
		case BlueBillyWig:
			// If the chosen clip asset or its source is missing, no URI is built and reload closes
			// the activity.
			BBWMediaClipAsset mediaClipAsset = mAsset.mediaClip.getBestAsset();
			if (mediaClipAsset != null && mediaClipAsset.source != null)
			{
				// The source path is put in place of the "%@" placeholder in the media base URL.
				videoUriString = ApplicationGlobals.mediaBaseUrl.replace("%@", mediaClipAsset.source);
			}
			break;
        	
		case VideoDock:
			// Screens with a density of 1 or less get "400", others "900"; e.g. value "v/{0}.mp4"
			// at density 1.5 becomes "v/900.mp4" after the host.
			String bandwidth = "900";
			float density = getResources().getDisplayMetrics().density;
			if (density <= 1)
			{
				bandwidth = "400";
			}
			
			videoUriString = "http://idfa-download.videodock.com/" + mAsset.value.replaceFirst("\\{0\\}", bandwidth);
			break;
		}
		
		if (videoUriString != null)
		{
			videoURI = Uri.parse(videoUriString);
			
			mVideoView.setVideoURI(videoURI);
			mVideoView.start();
		}
		else
		{
			// Closes the activity when no URI could be built for the asset.
			finish();
		}
	}
}
