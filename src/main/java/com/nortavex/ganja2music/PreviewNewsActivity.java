/*
 * Shows one news item. The item id comes from the launching intent, and RestfulDetailNews fetches
 * its details. The listener fills the title, date, view count and HTML content when the finished
 * callback delivers a response. All detail views stay hidden until then, and the progress bar
 * shows while the request runs. A missing id or a null response closes the screen with a toast.
 * The share menu reads the stored response, so it does nothing before a load has succeeded.
 */
package com.nortavex.ganja2music;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortavex.ganja2music.assist.Assist;
import com.nortavex.ganja2music.classes.MyFragmentActivity;
import com.nortavex.ganja2music.request.NewsDetailRequest;
import com.nortavex.ganja2music.response.NewsDetailResponse;
import com.nortavex.ganja2music.webservices.RestfulDetailNews;
import com.nortavex.ganja2music.webservices.restful.AbstractRestful;
import com.nortavex.ganja2music.webservices.restful.RestfulAdapter;
import com.nortavex.ganja2music.webservices.restful.RestfulListener;

import java.util.HashMap;
import java.util.Locale;

public class PreviewNewsActivity extends MyFragmentActivity {
	/**
	 * Intent extra key; the value is read as an int, and an absent extra yields -1, which closes
	 * the screen.
	 */
	public final static String NEWS_ID="NEWS_ID";
	
	
	private ProgressBar pb;
	private TextView title,date,viewCount,dateLabel,viewsLabel;
	private WebView content;
	private RestfulDetailNews service;
	private NewsDetailRequest request;
	/**
	 * Set only by the finished callback; shareNews returns early while it is still null.
	 */
	private NewsDetailResponse response;
	private int id;
	/**
	 * Ties the progress bar and the visibility of the detail views to the request's start, finish
	 * and failure.
	 */
	private RestfulListener restfulListener=new RestfulAdapter() {
		@Override
		public void onRestfulStart(String url, HashMap<String, Object> params) {
			super.onRestfulStart(url, params);
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		public void onRestfulFinished(String url,
				HashMap<String, Object> params) {
			super.onRestfulFinished(url, params);
			pb.setVisibility(View.GONE);
			// The parsed object travels in the callback params under PARAM_RESPONSE_OBJ; a null
			// entry is handled as a fetch error.
			response=(NewsDetailResponse) 
					params.get(AbstractRestful.PARAM_RESPONSE_OBJ);
			if(response==null)
			{
				Assist.showToastShort(PreviewNewsActivity.this,
						PreviewNewsActivity.this.getString(R.string.error_in_fetch_data));
				PreviewNewsActivity.this.finish();
			}
			else
			{
				// Reveals the six views that onCreate hid, now that there is data to show in them.
				title.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				viewCount.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				dateLabel.setVisibility(View.VISIBLE);
				viewsLabel.setVisibility(View.VISIBLE);
				
				title.setText(response.getNewsDetails().getTitle());
				date.setText(response.getNewsDetails().getDate());
				viewCount.setText(Integer.toString(
						response.getNewsDetails().getViews()));
				// The fetched content is placed after a doctype and before a closing html tag,
				// then loaded as UTF-8 HTML.
				content.loadData(String.format(Locale.US,
						"<!DOCTYPE html>%s</html>",
						response.getNewsDetails().getContent()),"text/html; charset=UTF-8" , null);
				// Zoom controls are switched on only once content is present.
				content.getSettings().setBuiltInZoomControls(true);
			}
		}
		@Override
		public void onRestfulFailed(Exception ex, HashMap<String, Object> params) {
			// On failure only the progress bar is hidden; the detail views stay hidden and the
			// screen stays open with no message.
			super.onRestfulFailed(ex, params);
			pb.setVisibility(View.GONE);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_news);
		
		getActionBar().setDisplayUseLogoEnabled(false);
		// The up button arrives as android.R.id.home, which onOptionsItemSelected answers by
		// finishing.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		//Here we must find View for showing data
		pb=findViewById(R.id.activityPreviewNewsProgressBar);
		pb.setVisibility(View.GONE);
		
		title=findViewById(R.id.activityPreviewNewsTitle);
		date=findViewById(R.id.activityPreviewNewsDate);
		viewCount=findViewById(R.id.activityPreviewNewsViews);
		content=findViewById(R.id.activityPreviewNewsContentWebView);
		dateLabel=findViewById(R.id.activityPreviewNewsDateLable);
		viewsLabel=findViewById(R.id.activityPreviewNewsViewsLable);
		
		// Hidden until a response arrives, so the user never sees empty fields.
		title.setVisibility(View.GONE);
		date.setVisibility(View.GONE);
		viewCount.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		dateLabel.setVisibility(View.GONE);
		viewsLabel.setVisibility(View.GONE);
		
		//Extract news id from INTENT
		id=getIntent().getIntExtra(NEWS_ID, -1);
		// -1 is the default from getIntExtra, so it covers both a missing extra and an explicit
		// -1.
		if(id==-1)
		{
			//ERROR!!
			Assist.showToastShort(this, "NOT FOUND");
			finish();
		}
		else
		{
			//Here we must load news detail.
			loadNewsDetail();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.newsShareMenu)
		{
			shareNews();
		}
		else if(item.getItemId()==android.R.id.home)
			finish();
		// Every item, including unknown ones, is reported as handled.
		return true;
	}
	
	/**
	 * This reads title and url from response, so it does nothing until a finished load has set
	 * response.
	 */
	public void shareNews()
	{
		if(response==null)
			return;
		// The shared text has three lines: an app line, the news title and the news url.
		String shareNote="Ganja2Music Android Application\n";
		shareNote+=response.getNewsDetails().getTitle()+"\n";
		shareNote+=response.getNewsDetails().getUrl();
		Intent share=new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareNote);
		startActivity(Intent.createChooser(share,"Share news on:"));
	}
	
	private void loadNewsDetail()
	{
		// A new service object is built on each call, with the API address and the id read in
		// onCreate.
		service=new RestfulDetailNews("http://www.api-host.example/api2.php",id);
		service.startDownload(restfulListener,AbstractRestful.REQUEST_TIMEOUT);
	}
}
