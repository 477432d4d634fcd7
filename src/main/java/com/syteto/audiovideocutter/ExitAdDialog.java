/*
 * A full-screen exit dialog: one button dismisses it and finishes the host activity, another only
 * dismisses it, and the space below is filled with promoted apps from StartActivity.featuredApps.
 * The shuffled list is split so its first five entries become banners in a horizontal strip and
 * the rest fill a three-column grid. Three handlers drive the timing: delayHandler rebuilds both
 * views once after five seconds, restartHandler triggers an automatic page move every ten seconds,
 * and scrollHandler animates each move frame by frame. onStop sets the stopped flag and clears all
 * three queues, so no posted runnable keeps touching the views.
 */
package com.syteto.audiovideocutter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.promo.model.ExitAdItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.syteto.utils.MediaUtils;
import com.syteto.videocutter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ExitAdDialog  extends Dialog 
{
	/**
	 * Used for image loads and store intents; the adapter's createHolder overwrites it with the
	 * grid's own context.
	 */
	Context context;
	Activity activity;

	public ExitAdDialog(Context context, Activity activity, int theme)
	{
		super(context,theme);
		this.context = context;
		this.activity = activity;
	}

	LinearLayout adContainer;
	/**
	 * Number of shuffled apps that become banners; onCreate counts it down to zero while splitting
	 * the list.
	 */
	int maxTopApps = 5;
	HorizontalScrollView adScroll;
	ImageView prevButton, nextButton;
	Point screenSize;
	Handler scrollHandler, restartHandler, delayHandler;
	Random random = new Random();
	int offset = 0;
	/**
	 * All in milliseconds: the pause between automatic page moves, the wait before a move's first
	 * frame, and the gap between frames.
	 */
	private long autoScrollDelay = 10000, scrollDelay = 100, frameDelay = 10;
	/**
	 * scrollAmount is the screen width divided by this, so one page move takes this many frames.
	 */
	private long pageDivisor = 15;
	private int scrollAmount = 48;
	/**
	 * Pixels moved so far in the current page move; it is reset to zero before every move, and the
	 * move stops once it reaches the screen width.
	 */
	private int scrolledDistance = 0;
	private boolean scrollingRight = true;
	/**
	 * Set by onStop and checked both before and when loadAppsRunnable runs, so a dismissed dialog
	 * does not rebuild its views.
	 */
	boolean stopped = false;
	NestedScrollView scrollView;
	ArrayList<ExitAdItem> topApps, restApps;
	RecyclerView appList;
	ArrayList<Integer> indexList = new ArrayList<>();
	/**
	 * Fills screenSize in place with the display size in pixels, so screenSize must be allocated
	 * before this call, as onCreate does.
	 */
	private void initScreenSize() 
	{
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
	}

	/**
	 * Runs once, five seconds after onCreate posts it. It redraws the banners (which also
	 * reschedules auto-scroll) and attaches a fresh grid adapter over the same two lists, then
	 * returns the outer scroll view to the top.
	 */
	Runnable loadAppsRunnable = new Runnable() {
		@Override
		public void run() {

			if(stopped)
			{
				delayHandler.removeCallbacks(loadAppsRunnable);
				return;
			}

			if(topApps.size() > 0)
			{
				populateAds(topApps);
			}

			GridLayoutManager layoutManager = new GridLayoutManager(context, 3);

			/* set the layout manager to our recycler view */
			appList.setLayoutManager(layoutManager);

			/* initialize the adapter, and pass the required parameter */
			ExitAdAdapter exitAdAdapter = new ExitAdAdapter(context, restApps);

			/* set the adapter to recycler view */
			appList.setAdapter(exitAdAdapter);
			
			scrollView.scrollTo(0, 0);
			
		}
	};
	
	/**
	 * One frame of a page move: it shifts the strip by scrollAmount in the current direction and
	 * reposts itself every frameDelay ms until scrolledDistance reaches the screen width. Example:
	 * with a screen 1080 px wide, scrollAmount is 1080 / 15 = 72, so a move takes 15 frames and
	 * covers 1080 px.
	 */
	Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {

			scrolledDistance = scrolledDistance + scrollAmount;

			if(scrollingRight)
			{
				adScroll.scrollTo(adScroll.getScrollX() + scrollAmount, adScroll.getScrollY());
			}
			else
			{
				adScroll.scrollTo(adScroll.getScrollX() - scrollAmount, adScroll.getScrollY());
			}

			if(scrolledDistance >= screenSize.x)
			{
				scrollHandler.removeCallbacks(scrollRunnable);
			}
			else
			{
				scrollHandler.postDelayed(scrollRunnable, frameDelay);	
			}

			// The largest useful scroll position is the content width minus the display width; the
			// previous arrow hides at the left edge and the next arrow at this limit.
			int scrollLimit = adScroll.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

			if(adScroll.getScrollX() <= 0)
			{
				prevButton.setVisibility(View.GONE);
			}			
			else
			{
				prevButton.setVisibility(View.VISIBLE);
			}

			if(adScroll.getScrollX() >= scrollLimit)
			{
				nextButton.setVisibility(View.GONE);
			}			
			else
			{
				nextButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Remembers the auto-scroll direction: true moves right, false moves left. It changes only at
	 * the two edges, so a middle position keeps the last direction.
	 */
	boolean atStart = true;

	/**
	 * Every autoScrollDelay ms this cancels any pending frame, picks a direction, starts a page
	 * move after scrollDelay, and reposts itself. Example: at scroll x 0 it moves right; at or
	 * past the limit it moves left.
	 */
	Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {


			int scrollLimit = adScroll.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

			if(adScroll.getScrollX() <= 0)
			{
				atStart = true;
			}			
			if(adScroll.getScrollX() >= scrollLimit)
			{
				atStart = false;
			}

			scrollHandler.removeCallbacks(scrollRunnable);
			if(atStart)
			{
				scrollingRight = true;			
				scrolledDistance = 0;
				scrollHandler.postDelayed(scrollRunnable, scrollDelay);
			}
			else
			{
				scrollingRight = false;			
				scrolledDistance = 0;
				scrollHandler.postDelayed(scrollRunnable, scrollDelay);
			}

			restartHandler.postDelayed(autoScrollRunnable, autoScrollDelay);
		}
	};

	/**
	 * Clears the strip and inflates one banner per item, with name, shortened description, icon
	 * and banner image, plus a click that opens the app's store page.
	 */
	private void populateAds(final ArrayList<ExitAdItem> appList)
	{		
		adContainer.removeAllViewsInLayout();
		for(int i=0; i<appList.size(); i++)
		{			
			View adView = getLayoutInflater().inflate(R.layout.dialog_exit_banner_ad_item, null);
			TextView adDesc = (TextView) adView.findViewById(R.id.txt_first_app_desc);
			TextView adName = (TextView) adView.findViewById(R.id.txt_first_app_name);
			final ImageView icon = (ImageView) adView.findViewById(R.id.img_first_app_icon);
			final ImageView banner = (ImageView) adView.findViewById(R.id.img_first_app_banner);

			adName.setText(appList.get(i).getName());
			String appDescText = appList.get(i).getDescription();
			// Example: a 50-character description becomes its first 40 characters plus "...", 43
			// in all.
			if(appDescText.length() > 40)
            {
				appDescText = appDescText.substring(0, 40)+"...";
            }
			adDesc.setText(appDescText);


			String imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName="+ appList.get(i).getIconName() + "&Type=Exit";					

			// The icon and banner load asynchronously; a failed load leaves the view as inflated,
			// and each bitmap is scaled through MediaUtils.scaleBitmap with its own size argument
			// before it is shown.
			Picasso.with(context)
			.load(imageUrl)
			.into(new Target() {
				@Override
				public void onBitmapFailed() {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if(bitmap != null)
					{					
						Bitmap thumbnail = MediaUtils.scaleBitmap(bitmap, activity, 1620);
						icon.setImageBitmap(thumbnail);
					}
				}
			});

			imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName="+ appList.get(i).getBannerName() + "&Type=Exit";

			Picasso.with(context)
			.load(imageUrl)
			.into(new Target() {
				@Override
				public void onBitmapFailed() {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if(bitmap != null)
					{		
						Bitmap thumbnail = MediaUtils.scaleBitmap(bitmap, activity, 720);
						banner.setImageBitmap(thumbnail);
					}
				}
			});

			FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.ll_first_ad);
			// The tag holds the item's index, which the click handler parses back to choose the
			// package.
			frameLayout.setTag(i);
			frameLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{
					int position = Integer.parseInt(v.getTag().toString());
					String appPackage = appList.get(position).getPackageName();

					// Tries the store app's market link first; if no activity handles it,
					// ActivityNotFoundException leads to the store's web page instead.
					try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                    	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
                    }
				}
			});
			
			adContainer.addView(adView);	
		}
		
		// Removing before posting keeps a single pending auto-scroll even when loadAppsRunnable
		// calls this again, and the first automatic move comes a full delay after each refill.
		restartHandler.removeCallbacks(autoScrollRunnable);
		restartHandler.postDelayed(autoScrollRunnable, autoScrollDelay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_exit);

		// Applied after the content is set so the dialog window fills the screen.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		Window window = getWindow();

		TextView okButton = (TextView) window.findViewById(R.id.txt_ok);
		TextView laterButton = (TextView) window.findViewById(R.id.txt_no);

		adContainer = (LinearLayout) window.findViewById(R.id.ll_ad_imagewView);		
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
				activity.finish();
			}
		}); 

		laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dismiss();
			}
		});

		scrollView = (NestedScrollView) findViewById(R.id.sv_adservices);
		scrollHandler = new Handler();
		restartHandler = new Handler();
		delayHandler = new Handler();
		screenSize = new Point();
		initScreenSize();

		// Example: on a 720 px wide screen, each frame moves 720 / 15 = 48 px.
		scrollAmount = (int) (screenSize.x / pageDivisor);
		nextButton = (ImageView) findViewById(R.id.img_next);
		// Manual page moves reuse the animation: they set the direction, reset the distance,
		// cancel any pending frame and start again after scrollDelay.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				scrollingRight = true;			
				scrolledDistance = 0;
				scrollHandler.removeCallbacks(scrollRunnable);
				scrollHandler.postDelayed(scrollRunnable, scrollDelay);
			}
		});

		prevButton = (ImageView) findViewById(R.id.img_pre);
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollingRight = false;			
				scrolledDistance = 0;
				scrollHandler.removeCallbacks(scrollRunnable);
				scrollHandler.postDelayed(scrollRunnable, scrollDelay);
			}
		});

		adScroll = (HorizontalScrollView) findViewById(R.id.hsv_ad_list);

		// View.setOnScrollChangeListener exists only from API 23; older devices get the same arrow
		// toggling through the view-tree scroll listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			adScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View view, int i, int i1, int i2, int i3) {

					int scrollLimit = adScroll.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();
					if(adScroll.getScrollX() <= 0)
					{
						prevButton.setVisibility(View.GONE);
					}			
					else
					{
						prevButton.setVisibility(View.VISIBLE);
					}
					if(adScroll.getScrollX() >= scrollLimit)
					{
						nextButton.setVisibility(View.GONE);
					}			
					else
					{
						nextButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		else
		{
			adScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					int scrollLimit = adScroll.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();
					if(adScroll.getScrollX() <= 0)
					{
						prevButton.setVisibility(View.GONE);
					}			
					else
					{
						prevButton.setVisibility(View.VISIBLE);
					}
					if(adScroll.getScrollX() >= scrollLimit)
					{
						nextButton.setVisibility(View.GONE);
					}			
					else
					{
						nextButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		appList = (RecyclerView) window.findViewById(R.id.lv_app);

		// The ad views are filled only when featuredApps has items. The shuffle reorders that
		// shared static list in place, so each showing picks different banners.
		if(StartActivity.featuredApps != null && StartActivity.featuredApps.size() > 0)
		{
			window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);

			Collections.shuffle(StartActivity.featuredApps);
			
			topApps = new ArrayList<>();
			restApps = new ArrayList<>();
			
			// Example: with 8 featured apps, the first 5 become banners and 3 go to the grid; with
			// 3 apps all of them become banners and the grid is empty.
			for(int i=0;i<StartActivity.featuredApps.size();i++)
			{
				if(maxTopApps > 0)
				{
					topApps.add(StartActivity.featuredApps.get(i));
					maxTopApps--;
				}
				else
				{
					restApps.add(StartActivity.featuredApps.get(i));
				}
			}

			if(topApps.size() > 0)
			{
				populateAds(topApps);
			}			

			GridLayoutManager layoutManager = new GridLayoutManager(context, 3);

			/* set the layout manager to our recycler view */
			appList.setLayoutManager(layoutManager);

			/* initialize the adapter, and pass the required parameter */
			ExitAdAdapter exitAdAdapter = new ExitAdAdapter(context, restApps);

			/* set the adapter to recycler view */
			appList.setAdapter(exitAdAdapter);
			
			if(!stopped)
			{
				// Posted only once; loadAppsRunnable does not repost itself.
				delayHandler.postDelayed(loadAppsRunnable, 5000);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Setting the flag first makes a loadAppsRunnable that is already running bail out, and
		// the three removals stop every pending rebuild, auto-scroll and animation frame.
		stopped = true;
		delayHandler.removeCallbacks(loadAppsRunnable);
		restartHandler.removeCallbacks(autoScrollRunnable);
		scrollHandler.removeCallbacks(scrollRunnable);
	}

	/**
	 * Grid adapter for the apps that did not become banners; the item count is the list size and
	 * the item id is the position.
	 */
	public class ExitAdAdapter extends RecyclerView.Adapter<ExitAdAdapter.ExitAdViewHolder> 
	{
	    ArrayList<ExitAdItem> items;

		ExitAdAdapter(Context context, ArrayList<ExitAdItem> list) {

			items = list;
		}

		@Override
		public int getItemCount() {

			return items.size() ;
		}

		@Override
		public ExitAdViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

			return createHolder(viewGroup, i);
		}

		@Override
		public void onBindViewHolder(ExitAdViewHolder exitAdViewHolder, int position) {

			bindAd(exitAdViewHolder, position);
		}

		public void bindAd(final ExitAdViewHolder holder, final int position){

	        // Each bind starts a fresh image load for the holder's icon and resets its name, tag
	        // and click listener, so a recycled holder shows only the current item.
	        final ExitAdItem item = items.get(position);

	        String imageUrl = "http://images.example/APICall/GetImageData.aspx?ImageName="+ item.getIconName() + "&Type=Exit";

	        Picasso.with(context)
			.load(imageUrl)
			.into(new Target() {
				@Override
				public void onBitmapFailed() {

				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					if(bitmap != null)
					{					
						Bitmap thumbnail = MediaUtils.scaleBitmap(bitmap, activity, 1080);
						holder.iconView.setImageBitmap(thumbnail);
					}
				}
			});
	        
	        holder.nameView.setText(item.getName());
	        // On click, the index stored in the tag picks the item; its id is reported through
	        // StartActivity.adManager with the las_app_id string and the "Exit" label before the
	        // store page opens.
	        holder.itemLayout.setTag(position);
	        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
	            public void onClick(final View v) 
	            {
	            	int pos = Integer.parseInt(v.getTag().toString());
	            	String identifier = items.get(pos).getId();
	            	StartActivity.adManager.trackClick(context.getResources().getString(R.string.las_app_id), identifier, "Exit");

	            	String appPackage = items.get(pos).getPackageName();

	                try {
		                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
		            } catch (android.content.ActivityNotFoundException anfe) {
		            	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
		            }	
	               
	            }
	        });		
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		
		public ExitAdViewHolder createHolder(ViewGroup viewGroup, int type)
        {
            // Replaces the dialog's shared context field with the grid's context, which later
            // image loads and store intents then use.
            context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());     

            View view = inflater.inflate(R.layout.dialog_exit_ad_single_item,
                    viewGroup, false);


            ExitAdViewHolder holder = new ExitAdViewHolder(view);
            return holder;
 
        }	   

	    /**
	     * Holds the icon, name and clickable layout found once per inflated item, so bindAd does
	     * not look them up again.
	     */
	    public class ExitAdViewHolder extends RecyclerView.ViewHolder
	    {
	    	ImageView iconView;
	    	TextView nameView;
	        LinearLayout itemLayout;

	        public ExitAdViewHolder(View itemView) {
	            super(itemView);

	            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
	            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_app_item);
	            nameView = (TextView) itemView.findViewById(R.id.txt_name);
	            
	        }
	    }
	}
}
