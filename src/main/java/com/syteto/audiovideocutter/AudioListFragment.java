/*
 * Shows every audio entry that MediaUtils.getAllAudios returns in a list, or a "no audio" message
 * when it returns none. onCreateView inflates the layout, reads the list once, and then sets up
 * the banner ad through setupAd, which needs rootView to be set already.
 */
package com.syteto.audiovideocutter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syteto.adapter.AudioAdapter;
import com.syteto.utils.ConnectivityHelper;
import com.syteto.utils.MediaUtils;
import com.syteto.videocutter.R;

import java.util.List;

/**
 * Fragment for showing list of all audio
 * 	1. Read data 
 * 	2. Populate list
 */
public class AudioListFragment extends Fragment {

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public AudioListFragment(){}

	View rootView;
	ListView listView;
	TextView emptyText;
	AudioAdapter adapter;

	/**
	 * Loads a banner only when the device is online and ConnectivityHelper has ads enabled;
	 * otherwise it hides the AdView with GONE so it takes no space in the layout.
	 */
	private void setupAd()
	{
		ConnectivityHelper connHelper = ConnectivityHelper.getInstance(rootView.getContext());
		if(MediaUtils.isOnline(rootView.getContext()) && connHelper.isAdsEnabled())
		{
			AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
		else
		{
			AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_audio, container, false);

		listView 	= (ListView) rootView.findViewById(R.id.list_all_audios);
		emptyText 	= (TextView) rootView.findViewById(R.id.txt_no_audio);

		List<String> audioList = MediaUtils.getAllAudios(rootView.getContext());

		// With an empty result no adapter is attached, so the list stays blank and only the
		// empty-text view shows.
		if(audioList.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyText.setVisibility(View.GONE);
			adapter = new AudioAdapter(rootView.getContext(), audioList);
			listView.setAdapter(adapter);	
		}

		// Runs after inflation because setupAd looks up the AdView through rootView.
		setupAd();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		

	}
}
