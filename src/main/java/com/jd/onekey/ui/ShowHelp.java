package com.jd.onekey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;

/**
 * This class is used to show help steps (with images).
 * <p/>
 * The help topic is read from the "HelpType" intent extra. If no help topic is specified,
 * topic 1 is displayed.
 */
public class ShowHelp
		extends AppCompatActivity
		implements View.OnClickListener {
	/**
	 * Specify the help (both text and images) to be shown.
	 */
	int helpType = 1;

	/**
	 * The start item in help images for current help topic, valid values are 0-11.
	 */
	int startPage;

	/**
	 * The end item in help images for current help topic, valid values are 0-11.
	 */
	int endPage;

	/**
	 * Indicates current index of help item to be shown.
	 */
	int currentPage;

	/**
	 * Displays the title of current help topic.
	 */
	TextView titleView;

	/**
	 * Displays the step text for current help item.
	 */
	TextView infoView;

	/**
	 * Displays the image for current help item.
	 */
	ImageView imageView;

	/**
	 * Switch to previous help item.
	 */
	Button prevButton;

	/**
	 * Switch to next help item.
	 */
	Button nextButton;

	/**
	 * Close this activity.
	 */
	Button closeButton;

	/**
	 * References to images for all help topics.
	 */
	int[] helpImageIds = {R.raw.h1, R.raw.h2, R.raw.h3, R.raw.h4, R.raw.h5, R.raw.h6, R.raw.h7,
			R.raw.h8, R.raw.h9, R.raw.h10, R.raw.h11, R.raw.h12};

	/**
	 * Builds the "step n/m" header plus the text for currentPage, where n = currentPage -
	 * startPage + 1 and m = endPage - startPage + 1. For example, topic 4 (pages 7 to 9) on page 8
	 * shows 2/3. Any index outside 0 to 11 yields an empty string.
	 */
	private String getStepText() {
		if (currentPage == 0) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n选择要转发的好友\n您可以从任意位置，如通讯录、聊天等选择好友\n");
		} else if (currentPage == 1) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n点击朋友圈，进入好友的个人相册\n\n");
		} else if (currentPage == 2) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n1> 移动朋友圈或者转发按钮\n2> 将要转发的朋友圈和转发按钮水平对齐\n3> 点击转发按钮转发");
		} else if (currentPage == 3) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n打开朋友圈\n\n");
		} else if (currentPage == 4) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n1> 移动朋友圈或者转发按钮\n2> 将要转发的朋友圈和转发按钮水平对齐\n3> 点击转发按钮转发");
		} else if (currentPage == 5) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n1> 搜索朋友圈\n2> 点击打开要转发的朋友圈\n");
		} else if (currentPage == 6) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n点击转发按钮进行转发\n\n");
		} else if (currentPage == 7) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n进入好友个人相册（参见单个转发）\n\n");
		} else if (currentPage == 8) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n1> 点击转发按钮\n2> 点击勾选要转发的朋友圈\n3> 点击转发按钮，开始转发");
		} else if (currentPage == 9) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n对转发进行设置，点击【开始】按钮，开始转发\n\n");
		} else if (currentPage == 10) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n进入好友个人相册（参见单个转发）\n\n");
		} else if (currentPage == 11) {
			return ("第" + (currentPage - startPage + 1) + "/"
					+ (endPage - startPage + 1)
					+ "步\n点击转发按钮，对转发进行设置，开始转发\n\n");
		}
		return "";
	}

	/**
	 * The next button is hidden on endPage, which keeps currentPage from moving past the topic's
	 * last page.
	 */
	private void showNextPage() {
		currentPage++;
		imageView.setImageResource(helpImageIds[currentPage]);
		infoView.setText(getStepText());
		if (currentPage == endPage) {
			nextButton.setVisibility(View.INVISIBLE);
		}
		prevButton.setVisibility(View.VISIBLE);
	}

	/**
	 * This mirrors showNextPage: the previous button is hidden on startPage, which keeps
	 * currentPage from moving below the first page.
	 */
	private void showPreviousPage() {
		currentPage--;
		imageView.setImageResource(helpImageIds[currentPage]);
		infoView.setText(getStepText());
		if (currentPage == startPage) {
			prevButton.setVisibility(View.INVISIBLE);
		}
		nextButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Each topic maps to a contiguous slice of helpImageIds. The five slices do not overlap and
	 * together cover indexes 0 to 11. Any other helpType leaves startPage and endPage at 0, so
	 * page 0 is shown as step 1/1 and the title keeps its layout text.
	 */
	private void initPage() {
		if (helpType == 1) {
			startPage = 0;
			endPage = 2;
			titleView.setText("在个人相册中转发");
		} else if (helpType == 2) {
			startPage = 3;
			endPage = 4;
			titleView.setText("在朋友圈转发");
		} else if (helpType == 3) {
			startPage = 5;
			endPage = 6;
			titleView.setText("转发搜索结果");
		} else if (helpType == 4) {
			startPage = 7;
			endPage = 9;
			titleView.setText("批量转发");
		} else if (helpType == 5) {
			startPage = 10;
			endPage = 11;
			titleView.setText("跟圈/克隆");
		}
		currentPage = startPage;
		imageView.setImageResource(helpImageIds[currentPage]);
		infoView.setText(getStepText());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnPre) {
			showPreviousPage();
		} else if (v.getId() == R.id.btnNext) {
			showNextPage();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_help);
		ForwardHelper.applyFullScreen(this);
		// Defaults to topic 1 when the extra is absent.
		helpType = getIntent().getIntExtra("HelpType", 1);
		titleView = (TextView) findViewById(R.id.lblTitle);
		infoView = (TextView) findViewById(R.id.lblInfo);
		imageView = (ImageView) findViewById(R.id.img);
		prevButton = (Button) findViewById(R.id.btnPre);
		nextButton = (Button) findViewById(R.id.btnNext);
		closeButton = (Button) findViewById(R.id.btnClose);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		initPage();
	}
}
