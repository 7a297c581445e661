/*
 * Lets the user pick people on a map and hands the picks back to the screen that opened it,
 * building on fields and callbacks inherited from AMapFormCommonActivity. Each time the camera
 * stops, the people inside the visible area are requested from systemHttpService. A person's
 * info-window button toggles that person in two shared structures: the isAddHashMap flag keyed by
 * user id, and the listSelected list. The two must be kept in step. The side panel lists
 * listSelected through HouXuanRenAdapter and can delete entries. Confirm turns listSelected into a
 * JSON string, returns it under "context_result" with result code 200, and finishes.
 */
package cn.mr.venus.amap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.amap.dto.GeoPolygonDto;
import cn.mr.venus.amap.dto.MapPersonPositionDto;
import cn.mr.venus.geo.GeolocationCache;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapFormCandidateActivity extends AMapFormCommonActivity{

	/**
	 * Backs the side panel and reads listSelected directly, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	private HouXuanRenAdapter adapterHouXuanRen;
	/**
	 * Overwritten with the camera target after every camera stop.
	 */
	LatLng centerLatLng;//地图可视的中心点

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// initData runs before initListener because the show-panel listener binds
		// adapterHouXuanRen and the confirm listener iterates listSelected.
		initData();
		initView();
		initListener();
	}

	private void initData(){
		// Every new instance starts with an empty selection.
		listSelected = new ArrayList<MapPersonPositionDto>();
		adapterHouXuanRen= new HouXuanRenAdapter();
	}

	private void initView(){
		initTitleBar("候选人员", true);		
		
		final int images[] = {
				R.drawable.address,
				R.drawable.person
		};
		
		String[] names = {
				"地址",
				"人员"
		};

		// Entries pair names[i] with images[i], so both arrays must keep the same length (two
		// here).
		SpinnerImageAdapter adapter = new SpinnerImageAdapter(names, images ,AMapFormCandidateActivity.this);
		mSpinner.setAdapter(adapter);

	}

	private void initListener(){
		mIvTargetShow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the selection panel and hides the footer and paging controls that it
				// replaces.
				mRlTargetLayout.setVisibility(View.VISIBLE);
				mLayoutLeftFooter.setVisibility(View.GONE);
				llPageNext.setVisibility(View.GONE);
				mTvHouXuanRen.setVisibility(View.VISIBLE);
				mLvTarget.setAdapter(adapterHouXuanRen);
			}
		});


		mIvTargetClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The panel is hidden only if it is showing, but the map is cleared, recentred and
				// its markers redrawn on every close.
				if(mRlTargetLayout.getVisibility() == View.VISIBLE){
					mRlTargetLayout.setVisibility(View.GONE);
					mLayoutLeftFooter.setVisibility(View.VISIBLE);
				}
				//清空
				mAmap.clear();
				//得到初始化的地址
				GeolocationCache gs = gInitApplication.getGeolocationCache();
				currentLocation(gs);
				//标记点位
				drawMapMarker();
			}
		});

		mBtnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AMapFormCandidateActivity.this.finish();
			}
		});

		mBtnComfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected person becomes
				// {"data":{"dataId":userId,"dataType":"2"},"name":userName}, so two picks give a
				// two-element array. If a JSONException occurs, the entries added before it are
				// still returned.
				Intent intent = new Intent();
				Bundle b = new Bundle();
				JSONArray paramArray=new JSONArray();
				try {
					for (MapPersonPositionDto dto : listSelected) {
						JSONObject paramObj = new JSONObject();
						paramObj.put("dataId", dto.getUserId());
						paramObj.put("dataType", "2");
						JSONObject resultObj = new JSONObject();
						resultObj.put("data", paramObj);
						resultObj.put("name", dto.getUserName());
						paramArray.put(resultObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				b.putString("context_result", paramArray.toString());
				Logger.d(paramArray.toString());
				intent.putExtras(b);
				// The caller receives the JSON through onActivityResult with result code 200.
				AMapFormCandidateActivity.this.setResult(200, intent); //设置传回数据
				AMapFormCandidateActivity.this.finish();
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

	@Override
	public void renderPersonWindow(final MapPersonPositionDto person ,
			View x) {
		TextView tvgroupname = (TextView) x
				.findViewById(R.id.tv_lmpp_groupname);
		// The org name is set only when it is non-null; otherwise the layout's own text stays.
		if (person.getOrgName() != null) {
			tvgroupname.setText(person.getOrgName());
		}
		TextView tvname = (TextView) x.findViewById(R.id.tv_lmpp_name);
		tvname.setText(person.getUserName());
		TextView btn = (TextView) x.findViewById(R.id.btn_lmpp_addperson);

		final String userId = person.getUserId();
		// The state read here is fixed into the click handler below, so each click acts on the
		// state as it was when the window was rendered.
		final boolean isPersonAdd = isAddHashMap.get(userId);

		if (isPersonAdd) {
			btn.setText("取消添加");
		} else {
			btn.setText("添加");
		}

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isPersonAdd) {
					isAddHashMap.remove(userId);
					isAddHashMap.put(userId, false);
					// break is required because removing from listSelected inside a for-each and
					// then continuing would throw ConcurrentModificationException.
					for(MapPersonPositionDto dto :listSelected){
						if( userId.equals(dto.getUserId())){
							listSelected.remove(dto);
							break;
						}
					}
					
					// A blue icon marks a person who is not selected and a red icon one who is.
					// Hiding the window makes the next render show the new button label.
					mCurPersonMarker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_person_blue));;
					mCurPersonMarker.hideInfoWindow();
				} else {
					isAddHashMap.remove(userId);
					isAddHashMap.put(userId, true);
					listSelected.add( person );
					mCurPersonMarker.setIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_person_red));;
					mCurPersonMarker.hideInfoWindow();
				}
			}
		});

	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping the map closes any open person window.
		if( mCurPersonMarker != null ){
			mCurPersonMarker.hideInfoWindow();
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition camera) {
		LatLng curLatLng = camera.target;//当前视图的中心点
		//加载候选人员
		loadCandidateData();
		//更新中心点
		centerLatLng = curLatLng;
	}

	private void loadCandidateData(){
		GeoPolygonDto areaCoor = new GeoPolygonDto();
		// The visible screen area is sent as a polygon, and the server returns the users inside
		// it.
		areaCoor.setCoordinates(getScreenLatLngRequest());
		systemHttpService.listUsersByViewRange(areaCoor);
	}

	
	private class HouXuanRenAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return listSelected.size();
		}

		@Override
		public Object getItem(int position) {
			return listSelected.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final HolderView holderView;
			// View-holder reuse: findViewById runs only when a row view is inflated, and recycled
			// rows reuse the holder from their tag.
			if (convertView == null) {
				holderView = new HolderView();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.layout_houxuanren, null);

				holderView.mTvName = (TextView) convertView
						.findViewById(R.id.tv_lhxr_name);

				holderView.mIvDelete = (ImageView) convertView
						.findViewById(R.id.iv_lhxr_delete);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			//获取当前位置的人员
			final MapPersonPositionDto person = listSelected
					.get(position);

			holderView.mTvName.setText(person.getUserName());
			// A new listener is attached on every bind and captures this row's position.
			holderView.mIvDelete.setOnClickListener(new DeletePersonClickListener(position));
			return convertView;
		}

		private class HolderView {
			private TextView mTvName;
			private ImageView mIvDelete;//删除按钮
		}
	}
	
	private class DeletePersonClickListener implements OnClickListener
	{

		private int position;
		public DeletePersonClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Clears the selected flag for the matching person, then removes the entry by index
			// and refreshes the panel.
			MapPersonPositionDto person = listSelected.get(position);
			for(MapPersonPositionDto dto:listMapPersonPosition){
				if( person.getUserId().equals(dto.getUserId()) ){
					isAddHashMap.remove(dto.getUserId());
					isAddHashMap.put(dto.getUserId(), false);
					break;
				}
			}
			//删除数据
			listSelected.remove(position);
			
			adapterHouXuanRen.notifyDataSetChanged();
		}
	}
}
