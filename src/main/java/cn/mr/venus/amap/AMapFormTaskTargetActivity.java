/*
 * Lets the user choose work targets on a map and returns the choices to the caller. initData
 * parses the incoming "context_value" JSON array of {targetId, targetName} into
 * listTargetSelected, which the target info windows, the side panel and confirm then share. A
 * camera stop triggers a target search for the visible area only after the center has moved more
 * than 0.0003 degrees. Each window's button adds or removes its target depending on the button's
 * current label. Confirm writes the list back in the same {targetId, targetName} shape under
 * "context_result" with result code 200.
 */
package cn.mr.venus.amap;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.amap.dto.TTGenValue;
import cn.mr.venus.utils.GsonUtils;
import cn.mr.venus.utils.LoggerUtils;
import cn.mr.venus.utils.StringUtils;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作目标选择界面
 * 
 * @func 1.添加工作目标
 *
 */
public class AMapFormTaskTargetActivity extends AMapFormCommonActivity {

	/**
	 * These two labels also act as the state that the click handler reads, so changing either text
	 * changes which branch runs.
	 */
	private static final String LABEL_TARGET_ADD = "添加";
	private static final String LABEL_TARGET_REMOVE = "取消添加";
	private TargetSelectedAdapter mDataAdapter;								//列表适配器
	/**
	 * Null until the first camera stop, which guarantees that the first stop always loads targets.
	 */
	LatLng centerLatLng = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initListener();
	}

	private void initData(){
		listTargetSelected 	= new ArrayList<TTGenValue>();			//选中的集合(在隐藏层)
		mDataAdapter 		= new TargetSelectedAdapter();			//列表适配器
		//已选中的工作目标
		String selectData = getIntent().getStringExtra("context_value");
		try {
			if( !selectData.isEmpty() ){
				JSONArray targetArray = new JSONArray(selectData);
				if( targetArray != null && targetArray.length() > 0 ){
					for( int i = 0; i < targetArray.length(); i++ ){
						TTGenValue temp = new TTGenValue();
						JSONObject targetObj = targetArray.getJSONObject(i);
						if( targetObj != null ){
							temp.setId(targetObj.getString("targetId"));
							temp.setName(targetObj.getString("targetName"));
							listTargetSelected.add(temp);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @func 在集合中查找每个已选中的工作目标
	 *
	 * @param listNew 工作目标集合
	 */
	@Override
	protected void checkTargetSelected( List<TTGenValue> listNew ){
		//选择目标
		if( listTargetSelected.size() > 0 ){
			// For each previously selected target, scans listNew for an entry with the same id and
			// stops the inner scan at the first match.
			for( TTGenValue oldTarget : listTargetSelected ){
				for( TTGenValue temp : listNew ){
					if( temp.getId().equals(oldTarget.getId()) ){
						break;
					}
				}
			}
		}
	}
	
	private void initView(){
		initTitleBar("工作目标", true);		

		// Four entries, with names[i] paired with images[i]; the two arrays must stay the same
		// length.
		final int images[] = { 
				R.drawable.address,
				R.drawable.person,
				R.drawable.target,
				R.drawable.area
		};
		
		final String[] names = {
				"地址",
				"人员",
				"工作目标",
				"工作区域"
		};

		SpinnerImageAdapter adapter = new SpinnerImageAdapter(names, images ,AMapFormTaskTargetActivity.this);
		mSpinner.setAdapter(adapter);	

	}

	private void initListener(){
		//显示隐藏层
		mIvTargetShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//显示隐藏层
				mRlTargetLayout.setVisibility(View.VISIBLE);
				mLayoutLeftFooter.setVisibility(View.GONE);
				// The adapter is bound each time the panel opens, so the panel shows the current
				// contents of listTargetSelected.
				mLvTarget.setAdapter(mDataAdapter);
				
			}
		});

		//关闭隐藏层
		mIvTargetClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the panel only if it is showing, then always replaces the target markers
				// with fresh ones drawn from listTargetValue.
				if(mRlTargetLayout.getVisibility() == View.VISIBLE){
					mRlTargetLayout.setVisibility(View.GONE);
					mLayoutLeftFooter.setVisibility(View.VISIBLE);
				}
				//清空
				removeTargetMarker();
				//标记点位
				showTargetView(listTargetValue);
			}
		});
	
		//完成
		mBtnComfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its original extras go back alongside
				// "context_result".
				Intent intent = AMapFormTaskTargetActivity.this.getIntent();
				// The output uses the same targetId/targetName keys that initData reads, so the
				// result can be passed back in later as context_value.
				List<Map<String,String>> lstSet	=	new ArrayList<Map<String,String>>();
				for( TTGenValue target : listTargetSelected ){
					Map<String,String> targetMap = new HashMap<String,String>();
					targetMap.put("targetId", target.getId());
					targetMap.put("targetName", target.getName());
					lstSet.add(targetMap);
				}
				intent.putExtra("context_result", GsonUtils.getGson().toJson(lstSet) );
				AMapFormTaskTargetActivity.this.setResult(200, intent); //设置传回数据
				AMapFormTaskTargetActivity.this.finish();
			}
		});
		
		//取消
		mBtnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AMapFormTaskTargetActivity.this.finish();
			}
		});
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * @func 填充信息窗口标识
	 * 
	 * @param targetValue
	 * @param x
	 */
	@Override
	public void renderTargetWindow(final TTGenValue targetValue ,
			View x) {
		
		TextView tvName 		= (TextView) x.findViewById(R.id.tv_target_name);
		TextView tvAddress 		= (TextView) x.findViewById(R.id.tv_target_address);
		final Button mBtnAdd 	= (Button) x.findViewById(R.id.btn_add_target);
		// Forced visible on every render so that the add button shows however the layout was left.
		mBtnAdd.setVisibility(View.VISIBLE);
	
		if( targetValue != null ){

			tvName.setText("工作目标名称："+StringUtils.toString(targetValue.getName()));
			// The address falls back to an empty string when the target has no geo data.
			tvAddress.setText("工作目标地址："+(targetValue.getGeo() != null ? StringUtils.toString(targetValue.getGeo().getAddress()) : ""));
			// The tag carries the target to the click handler, which reads it from the view rather
			// than from the closure.
			mBtnAdd.setTag(targetValue);
			
			// Only the initial label comes from the selection state; after that, clicks decide by
			// the label alone.
			if(isTargetSelected(targetValue)){
				mBtnAdd.setText(LABEL_TARGET_REMOVE);
			}else{
				mBtnAdd.setText(LABEL_TARGET_ADD);
			}

			mBtnAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TTGenValue target = (TTGenValue) v.getTag();
					if( v instanceof Button){
						Button btn = (Button)v;
						if( LABEL_TARGET_ADD.equals(btn.getText()) ){
							// The icon switches to ic_target_selected only when a current target
							// marker exists.
							listTargetSelected.add(target);
							btn.setText(LABEL_TARGET_REMOVE);
							if( mCurTargetMarker != null ){
								
								mCurTargetMarker.setIcon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_selected)));;
							}
						}else if(LABEL_TARGET_REMOVE.equals(btn.getText())) {
							// List.remove(Object) drops the first element equal to target
							// according to TTGenValue.equals.
							listTargetSelected.remove(target);
							btn.setText(LABEL_TARGET_ADD);
							if( mCurTargetMarker != null ){
								mCurTargetMarker.setIcon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_target_todo)));;
							}
						}
					}
				}
			});
		}
	}


	@Override
	public void onCameraChangeFinish(CameraPosition camera) {

		// Worked example: a latitude change from 30.0000 to 30.0002 is under 0.0003, so nothing is
		// requested; a change to 30.0004 fires a request and moves centerLatLng. The center is
		// updated only when a request fires, so small moves add up against the last loaded center.
		LatLng curLatLng = camera.target;//当前视图的中心点

		//控制每次显示范围的升序和降序达到一定数字后，才会刷新网络请求数据
		if( centerLatLng == null
				|| Math.abs(centerLatLng.latitude - curLatLng.latitude) > 0.0003
				|| Math.abs(centerLatLng.longitude - curLatLng.longitude) > 0.0003
				) // Only search on move far enough
		{
			//加载周边地点
			LoggerUtils.i("AMapFormTaskTarget", "camera finish "+GsonUtils.getGson().toJson(getScreenLatLngRequest()));
			centerLatLng = curLatLng;
			// The visible-area coordinates are recomputed here rather than reusing the value that
			// was just logged.
			systemHttpService.findTargetByNameAndView( null , getScreenLatLngRequest(), true );
		}
	}

	//已选工作目标列表适配器
	private class TargetSelectedAdapter extends BaseAdapter
	{

		public TargetSelectedAdapter() {

		}

		@Override
		public int getCount() 
		{
			return listTargetSelected.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return listTargetSelected.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final HolderView holderView;
			// View-holder reuse: rows are inflated once and afterwards recovered from their tag.
			if (convertView == null) 
			{
				holderView = new HolderView();
				LayoutInflater inflater = (LayoutInflater) AMapFormTaskTargetActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_houxuanren,null);
				holderView.mTvName = (TextView) convertView
						.findViewById(R.id.tv_lhxr_name);
				holderView.mIvDelete = (ImageView) convertView
						.findViewById(R.id.iv_lhxr_delete);
				convertView.setTag(holderView);
			} 
			else 
			{
				holderView = (HolderView) convertView.getTag();
			}
			final TTGenValue target = listTargetSelected.get(position);
			
			holderView.mTvName.setText(target.getName());
			// The listener captures the target rather than the position, so deletion matches by id
			// even if rows have shifted.
			holderView.mIvDelete.setOnClickListener(new DeleteClickListener(target));
			return convertView;
		}

		class DeleteClickListener implements OnClickListener{

			TTGenValue target ;
			public DeleteClickListener(TTGenValue target) {
				this.target = target;
			}

			@Override
			public void onClick(View v) {
				if( target != null && listTargetSelected != null ){
					// Deletes only the first entry with a matching id. break avoids continuing the
					// iteration after a removal, which would throw
					// ConcurrentModificationException.
					for( TTGenValue object : listTargetSelected ){
						if( object.getId().equals(target.getId()) ){
							listTargetSelected.remove(object);
							break;
						}
					}
				}
				// Refreshes the panel even when no match was found.
				mDataAdapter.notifyDataSetChanged();
			}
		}

		private class HolderView {
			private TextView mTvName;
			private ImageView mIvDelete;//删除按钮
		}
	}

}
