/*
 * Binds an array of SnsItem comments to comment_reply rows, with a button layout picked by one of
 * four mode constants fixed at construction. getView inflates a row and wires its buttons for the
 * mode, then on each bind tags the views with the item, its idx or its content. onClick reads
 * those tags back and routes each tap to an OnSnsItemClickListener method. A global-layout
 * listener on each row stores its height in mHeight by position, and getComentHeight sums these to
 * size the list.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.SnsItem;

// 코멘트 리플라이 어뎁터
public class CommentReplyAdapter extends BaseAdapter implements OnClickListener {
	private static final int HOLD_COUNT_MAX = 3;
	public static final int MODE_MYPAGE_COMMENT = 1;
	public static final int MODE_USERPAGE_COMMENT = 2;
	public static final int MODE_COMMENT_REPLY = 3;
	public static final int MODE_THEME_REPLY = 4;
	/**
	 * Read by both getView and onClick, so rows inflated in one mode only make sense while the
	 * mode stays the same.
	 */
	public int mCurrentMode = -1;

	private SnsItem[] mList;
	private Context mContext;
	private ImageManager2 mImageManager;
	private OnSnsItemClickListener mClickListener;
	private String mUserName;
	private String mProfileUrl;
	/**
	 * -1 means no cap; any other value makes getCount cap the list at HOLD_COUNT_MAX rows, and
	 * getView hides the divider at index mLimit - 1.
	 */
	private int mLimit = -1;
	/**
	 * One slot per array entry, filled by each row's layout listener; entries whose row has not
	 * been laid out yet stay 0.
	 */
	private int[] mHeight ;
	private String mUserIdx ;

	/**
	 * With a profile URL and user name given, every row shows that one thumbnail and name instead
	 * of the per-item ones; there is no row cap.
	 */
	public CommentReplyAdapter(Context context, String profile, String userName, SnsItem[] item, int commentMode) {
		mContext = context;
		mUserName = userName;
		mProfileUrl = profile;
		mImageManager = ImageManager2.getInstance(context);
		mList = item;
		mLimit = -1;
		mHeight = new int[mList.length];
		mUserIdx  = (String) Pref.load(mContext, "key_user_id");
		mCurrentMode = commentMode ;
	}

	/**
	 * Leaves mUserName and mProfileUrl null, so each row shows its own item's picture and name.
	 */
	public CommentReplyAdapter(Context context, SnsItem[] item, int countLimit, int commentMode) {
		mContext = context;
		mImageManager = ImageManager2.getInstance(context);
		mList = item;
		mLimit = countLimit;
		mHeight = new int[mList.length];
		mUserIdx  = (String) Pref.load(mContext, "key_user_id");
		mCurrentMode = commentMode ;
	}

	public void setOnSnsItemClickListener(OnSnsItemClickListener lisnter) {
		mClickListener = lisnter;
	}

	@Override
	public int getCount() {
		// With mLimit other than -1 the count is min(length, 3): 5 comments give 3 rows, 2 give 2;
		// a null array gives 0.
		int retVal = 0;
		if (mList != null) {
			if (mLimit != -1)
				retVal = mList.length < HOLD_COUNT_MAX ? mList.length : HOLD_COUNT_MAX;
			else
				retVal = mList.length;
		}
		return retVal;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final View row;
		View ret = null;

		// Buttons are looked up and given listeners only when a row is first inflated; a recycled
		// row keeps the setup from its first mode.
		if (convertView == null) {
			holder = new ViewHolder();
			ret = LayoutInflater.from(mContext).inflate(R.layout.comment_reply, null);
			// 자신의 코멘트
			if ( mCurrentMode == MODE_MYPAGE_COMMENT ) {

				// In this mode the right button opens replies, the left one is hidden and delete
				// is shown.
				holder.commentReply = (Button) ret.findViewById(R.id.btn_comment_right);
				holder.commentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_re, 0, 0, 0);
				holder.commentReply.setOnClickListener(this);
				holder.deleteComment = (Button) ret.findViewById(R.id.btn_delete);
				holder.deleteComment.setOnClickListener(this);
 
			
				ret.findViewById(R.id.btn_comment_left).setVisibility(View.GONE);
				holder.commentReply.setPadding(PxFromDp(4), PxFromDp(4), PxFromDp(6), PxFromDp(4));
			}
			// 유저페이지 코멘트 
			else if ( mCurrentMode == MODE_USERPAGE_COMMENT ) { 
				// Here the right button translates, the left one opens replies and delete is
				// hidden without a listener.
				holder.trans = (Button) ret.findViewById(R.id.btn_comment_right);
				holder.trans.setOnClickListener(this);
				holder.commentReply = (Button) ret.findViewById(R.id.btn_comment_left);    
				holder.commentReply.setOnClickListener(this);
				holder.deleteComment = (Button) ret.findViewById(R.id.btn_delete);
				holder.deleteComment.setVisibility(View.GONE);
				holder.commentReply.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_re, 0, 0, 0);
				holder.trans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_translation, 0, 0, 0);
				holder.commentReply .setPadding(PxFromDp(4), PxFromDp(4), PxFromDp(6), PxFromDp(4));
			}
			// 코멘트 댓글  
			else if ( mCurrentMode == MODE_COMMENT_REPLY ) {

				// Here the left button translates, the right one reports, and getView later shows
				// either delete or these two, depending on the author.
				ret.findViewById(R.id.comment_reply).setVisibility(View.VISIBLE);
				holder.deleteComment = (Button) ret.findViewById(R.id.btn_delete);
				holder.deleteComment.setOnClickListener(this); 
				
				holder.trans = (Button) ret.findViewById(R.id.btn_comment_left);
				holder.trans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_translation, 0, 0, 0);
				holder.trans.setOnClickListener(this);
				
				holder.report =(Button) ret.findViewById(R.id.btn_comment_right);
				holder.report.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_report, 0, 0, 0);

				holder.report.setOnClickListener(this);
			} else if ( mCurrentMode == MODE_THEME_REPLY ) {
				Log.d("tag", "theme reply");
				// Here the delete button does double duty as delete or report, chosen per item by
				// its background and by onClick; the right button translates.
				holder.deleteComment = (Button) ret.findViewById(R.id.btn_delete);
				holder.deleteComment.setOnClickListener(this);
				holder.trans = (Button) ret.findViewById(R.id.btn_comment_right);
				holder.trans.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_icon_translation, 0, 0, 0);
				holder.trans.setOnClickListener(this);			
				ret.findViewById(R.id.btn_comment_left).setVisibility(View.GONE);
			}

			holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
			holder.userName = (TextView) ret.findViewById(R.id.userName);
			holder.userComment = (TextView) ret.findViewById(R.id.userComment);
			holder.writeDate = (TextView) ret.findViewById(R.id.writeDate);
			holder.line = ret.findViewById(R.id.comment_line);
			holder.userName.setOnClickListener(this);
			holder.userComment.setOnClickListener(this);
			holder.thumb.setOnClickListener(this);
			ret.setTag(holder);
			row = ret;
			// The listener stays registered for the row's life, so each layout pass rewrites the
			// slot of whatever position the row holds then.
			ViewTreeObserver vto = row.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Reads the holder from the tag instead of the captured variable, so a
					// recycled row records its height under its current position.
					ViewHolder holder = (ViewHolder) row.getTag();
					mHeight[holder.position] = row.getHeight();
				}
			});

		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		SnsItem item = mList[position];
		holder.position = position;

		// Both adapter-level values must be set to override the item; a URL of 5 or fewer
		// characters falls back to the default photo.
		if (mProfileUrl != null && mUserName != null) {
			if (mProfileUrl != null && mProfileUrl.length() > 5) {
				mImageManager.displayImage(holder.thumb, mProfileUrl);
			} else holder.thumb.setImageResource(R.drawable.detail_photo_basic);
			holder.userName.setText(mUserName);
		} else {

			if (item.img_url != null && item.img_url.length() > 5) {
				mImageManager.displayImage(holder.thumb, item.img_url);
			} else holder.thumb.setImageResource(R.drawable.detail_photo_basic);
			holder.userName.setText(item.user_name);
		}

		holder.userName.setTag(item);       
		holder.userComment.setTag(item);
		if ( mCurrentMode == MODE_MYPAGE_COMMENT ) {
			holder.commentReply.setTag(item);
			// In this mode the delete tag is the idx String, which onClick casts back to String.
			holder.deleteComment.setTag(item.idx);
			holder.commentReply.setText(item.rcount);
		}else if ( mCurrentMode == MODE_USERPAGE_COMMENT ) {
			holder.commentReply.setTag(item);
			holder.trans.setTag(item.content);
			holder.commentReply.setText(item.rcount);
		}  else if ( mCurrentMode == MODE_COMMENT_REPLY ) {
			// The signed-in user's own comment offers delete; anyone else's offers report and
			// translate instead.
			if(mUserIdx != null && mUserIdx.equals(item.sns_id) ){
				holder.deleteComment.setVisibility(View.VISIBLE);
				holder.report.setVisibility(View.GONE);
				holder.trans.setVisibility(View.GONE);
			}else {
				holder.deleteComment.setVisibility(View.GONE);
				holder.report.setVisibility(View.VISIBLE);
				holder.trans.setVisibility(View.VISIBLE);
			}
			holder.deleteComment.setTag(item.idx);
			holder.report.setTag(item);
			holder.trans.setTag(item.content); 
		} else if ( mCurrentMode == MODE_THEME_REPLY ) {
			// Only the icon changes here; the whole item goes into the tag so onClick can make the
			// same author check.
			if(mUserIdx != null && mUserIdx.equals(item.sns_id) ){
				holder.deleteComment.setBackgroundResource(R.drawable.comment_icon_delete); 
			}else { 
				holder.deleteComment.setBackgroundResource(R.drawable.comment_icon_report); 
			}
			holder.deleteComment.setTag(item);
			holder.trans.setTag(item.content);
		}
		// Splits on "@" and colours a piece's leading reply name mint: "hi @bob ok" with
		// replynames ["bob"] gives "hi " and "bob ok", with "bob" coloured; the "@" signs are not
		// appended back. Content without "@" gives one piece and is shown as is.
		String[] array = item.content.split("@");
		if (array.length != 1) {			
			SpannableStringBuilder sp = new SpannableStringBuilder("");
			for (String s : array) {  
				SpannableStringBuilder sp2 = new SpannableStringBuilder(s);
				// With no reply names there is no mention, so the content is shown whole.
				if(item.replynames == null){
					sp = new SpannableStringBuilder(item.content);
					break;
				}
				boolean isFind = false;
				for (String name : item.replynames){ 
					// Only a name at the very start of a piece counts; the first matching name
					// wins.
					if(s.indexOf(name) == 0){ 
						sp2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_mint)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						sp.append(sp2);
						isFind = true;
						break;
					} 
				} 
				if(isFind == false) 
					sp.append(sp2); 
			}
			holder.userComment.setText(sp);
		} else holder.userComment.setText(item.content);

		// Hides the divider under the last array entry or at index mLimit - 1.
		if (position == mList.length - 1 || position == (mLimit - 1)) {
			holder.line.setVisibility(View.GONE);
		} else holder.line.setVisibility(View.VISIBLE);
		holder.writeDate.setText(item.wdate);
 
		return ret;
	}


	/**
	 * Sums the recorded row heights plus 12 dp of extra space; at density 2.0 with rows of 100 and
	 * 120 px this returns 244.
	 */
	public int getComentHeight() {
		int totalHeight = 0 ;

		for (int height : mHeight) {
			totalHeight += height;
		}

		int pxSize = PxFromDp(12);
		return totalHeight + pxSize;
	}

	@Override
	public void onClick(View v) {
//		여기서 clisk해야할 객체를 나눠준다.
		
		if (mClickListener == null) {
			Log.d("tag", "ClickLintener null");
			return ;
		}
		switch (v.getId()) {
		case R.id.thumb: {
			// The thumbnail sits two levels below the row root, which holds the ViewHolder tag.
			ViewHolder holder = (ViewHolder) ((View) v.getParent().getParent()).getTag();
			mClickListener.onUserProfile(mList[holder.position]);
		}
			break;
		case R.id.btn_delete:
		{ 
			if( mCurrentMode == MODE_THEME_REPLY ){
				SnsItem item = (SnsItem)v.getTag();  
				// Repeats getView's author check, so a tap deletes the user's own comment and
				// reports anyone else's by idx.
				if(mUserIdx != null && mUserIdx.equals(item.sns_id)) 
					mClickListener.onDeleteComment(item.idx);
				else mClickListener.onReport(item.idx); 	
			}else{
				String idx = (String)v.getTag();  
				mClickListener.onDeleteComment(idx); 
			} 
		}			
		break;
		case R.id.userName:
		{
			SnsItem items = (SnsItem) v.getTag();
			mClickListener.onMention(items);
		} // named
		break;
		case R.id.userComment:
		{
			SnsItem items = (SnsItem) v.getTag();
			mClickListener.onMention(items);
		} // content
		break;
		// The same right-hand button means reply, translate, report or translate, depending on the
		// mode, and its tag type follows the mode too.
		case R.id.btn_comment_right: //complain
		{ 
			Log.d("tag", "right");
			if ( mCurrentMode == MODE_MYPAGE_COMMENT ) { // 내페이지코멘트
				SnsItem item = (SnsItem) v.getTag();
				mClickListener.onShowCommentReply(item.idx, item.content, item.wdate);
			}else if ( mCurrentMode == MODE_USERPAGE_COMMENT ) { // 유저페이지 코멘트
				String  transString = (String) v.getTag();
				mClickListener.onTranslateComment(transString);
			}else if ( mCurrentMode == MODE_COMMENT_REPLY ) { // 코멘트에 달린 reply
				SnsItem item = (SnsItem) v.getTag();
				mClickListener.onReport(item.idx);
			}else if ( mCurrentMode == MODE_THEME_REPLY ) { // theme - reply
				String  transString = (String) v.getTag();
				mClickListener.onTranslateComment(transString);
			}
		}
		break;
		// The left-hand button only exists in these two modes; elsewhere it is hidden.
		case R.id.btn_comment_left:  //translation btn 
		{ 
		    
			Log.d("tag", "left comment");
			if ( mCurrentMode == MODE_COMMENT_REPLY ) { // 코멘트에 달린 reply
			String  transString = (String) v.getTag();
			mClickListener.onTranslateComment(transString);
			}else if( mCurrentMode == MODE_USERPAGE_COMMENT ){ //유저페이지코멘트
				SnsItem item = (SnsItem) v.getTag(); 
				mClickListener.onShowCommentReply(item.idx, item.content, item.wdate); 
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Truncates dp times density: 4 dp at density 1.5 gives 6 px, 12 dp at 2.0 gives 24 px.
	 */
	public int PxFromDp(float dp) {
		Resources r = mContext.getResources();
		int nReturn = (int) (dp * r.getDisplayMetrics().density);
		return nReturn;
	}

	/**
	 * Callbacks for row taps; comment ids are passed as the idx Strings taken from the items.
	 */
	public interface OnSnsItemClickListener {
		public void onShowCommentReply(String commentIdx, String content, String wdate);

		public void onTranslateComment(String content);

		public void onMention(SnsItem item);

		public void onDeleteComment(String idx);

		public void onUserProfile(SnsItem item);
		
		public void onReport(String idx);
	}

	/**
	 * position is rewritten on every bind and is what click and layout handlers use to find the
	 * current item.
	 */
	private static final class ViewHolder {
		int position;
		ImageView thumb;
		TextView userComment;
		TextView userName;
		TextView writeDate;
		Button commentReply;
		Button report ;
		Button deleteComment;
		Button trans ;  //번역
		View line;
	}

}
