/*
 * Renders a task's message history as a list. Each message gets one of six row layouts: text,
 * picture, video, audio, attachment or error. getItemViewType maps each message's content type to
 * a layout through dictionary codes loaded once in the constructor. getView then inflates or
 * recycles a row, pairs it with a matching holder, and hands it to a per-type handle method that
 * fills the views and sets click listeners. Taps on the sender name open a call dialog, pictures
 * open a full-size viewer, the video icon opens a player, audio plays through a shared player with
 * a shared frame animation, and attachments open from local storage or download first. The bdInfo,
 * animationDrawable and playUtils fields are shared by every row, so each picture tap or playback
 * start replaces what the previous one left.
 */
package cn.mr.venus.taskdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mr.venus.R;
import cn.mr.venus.adapter.PulmBaseAdapter;
import cn.mr.venus.dao.DicTableDao;
import cn.mr.venus.dto.MobileDictRecordDto;
import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.http.myRetrofit.MyHttpBuilder;
import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;
import cn.mr.venus.nearbytask.VideoPlayActivity;
import cn.mr.venus.taskdetails.dto.MobileAttPackageDto;
import cn.mr.venus.taskdetails.dto.MobileAttachmentDto;
import cn.mr.venus.taskdetails.dto.MobileTaskdealInfoDto;
import cn.mr.venus.utils.AudioPlayUtils;
import cn.mr.venus.utils.CommonUtil;
import cn.mr.venus.utils.FileUtil;
import cn.mr.venus.utils.ImageLoaders;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.ToastUtils;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.widget.ProgressImageView;
import cn.mr.venus.widget.imagepreview.BigImageActivity;
import cn.mr.venus.widget.imagepreview.ImageWidgetInfo;
import cn.mr.venus.widget.loadmoreview.PulmListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务详情--任务消息Adapter
 */

public class TaskMessageAdapter extends PulmBaseAdapter<MobileTaskdealInfoDto> {

    /**
     * The codes run from 1 to 6, and getViewTypeCount returns 7, so every code stays below the
     * count the list view is told about.
     */
    public static final int TYPE_TXT = 1;//文本
    public static final int TYPE_PICTURE = 2;//图片
    public static final int TYPE_VIDEO = 3;//视频
    public static final int TYPE_AUDIO = 4;//语音
    public static final int TYPE_ATTACH = 5;//附件
    public static final int TYPE_ERROR = 6;//出错

    /**
     * Each array holds nine view ids in grid order, one per cell. Their lengths set how many cells
     * getView binds into the nine-slot arrays of PicViewHoldr and AttachViewHoldr, so index i of
     * attachIds and attNames names the icon and label of the same cell.
     */
    private int[] ImagaIds = {R.id.img_0, R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8};
    private int[] attachIds = {R.id.attach_0, R.id.attach_1, R.id.attach_2, R.id.attach_3, R.id.attach_4, R.id.attach_5, R.id.attach_6, R.id.attach_7, R.id.attach_8};
    private int[] attNames = {R.id.attname_0, R.id.attname_1, R.id.attname_2, R.id.attname_3, R.id.attname_4, R.id.attname_5, R.id.attname_6, R.id.attname_7, R.id.attname_8};
    /**
     * Picture taps read this list's first visible position, its children's tops and heights, and
     * its own top to work out where the tapped image sits on screen.
     */
    private PulmListView listView;
    /**
     * A single instance reused by every picture tap. Each tap overwrites x, y, width and height
     * before it starts the viewer, so no value from an earlier tap survives.
     */
    private ImageWidgetInfo bdInfo;
    /**
     * Created lazily by startAnimation and shared by all audio rows. Starting playback on another
     * row stops it and sets it on that row's icon.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Singleton player fetched once in the constructor; every audio tap goes through it.
     */
    private AudioPlayUtils playUtils;
    private CallPhoneSelectDialog callPhoneSelectDialog;
    /**
     * Records of the dictionary category 任务消息内容_类型, read once at construction. getItemViewType
     * looks up the numeric codes for the labels 文字, 图片, 视频, 录音 and 普通附件 in this list.
     */
    private List<MobileDictRecordDto> mobileDictRecordDtos;

    public TaskMessageAdapter(Context context, List<MobileTaskdealInfoDto> data, PulmListView listView) {
        super(context, data);
        this.listView = listView;
        bdInfo = new ImageWidgetInfo();
        playUtils = AudioPlayUtils.getInstance();
        callPhoneSelectDialog = new CallPhoneSelectDialog(context);
        // The dictionary query runs synchronously on the constructing thread, so it finishes
        // before the first row is drawn. The call dialog above is built once and reused by every
        // sender-name tap.
        mobileDictRecordDtos = new DicTableDao().queryDic("任务消息内容_类型");
    }


    /**
     * 用来确定该条目是哪种类型的布局来显示
     *
     * @param position 索引
     */
    @Override
    public int getItemViewType(int position) {
        // Five dictionary lookups run on every call, and getView calls this again for each row it
        // draws, so its cost grows with scrolling.
        MobileTaskdealInfoDto mobileTaskdealInfoDto = getData().get(position);
        MobileAttPackageDto attPackageInfo = getData().get(position).getAttPackageInfo();
        int contentType = mobileTaskdealInfoDto.getContentType();
        Integer txtvalue = CommonUtil.valueDic("文字", mobileDictRecordDtos);
        Integer picvalue = CommonUtil.valueDic("图片", mobileDictRecordDtos);
        Integer videovalue = CommonUtil.valueDic("视频", mobileDictRecordDtos);
        Integer audiovalue = CommonUtil.valueDic("录音", mobileDictRecordDtos);
        Integer attachvalue = CommonUtil.valueDic("普通附件", mobileDictRecordDtos);

        // When the dictionary has no entry for a label, the defaults 1 to 5 are used, matching the
        // TYPE_ constants. Text is tested first and is the only type that needs no attachment
        // package.
        if (contentType == (txtvalue == null ? 1 : txtvalue)) {
            return TYPE_TXT;
        }

        // Picture, video and audio each need a non-null package. For example, content type 2 with
        // a null package fails this test and also the next two, then becomes TYPE_ERROR below.
        if (contentType == (picvalue == null ? 2 : picvalue) && attPackageInfo != null) {
            return TYPE_PICTURE;
        }

        if (contentType == (videovalue == null ? 3 : videovalue) && attPackageInfo != null) {
            return TYPE_VIDEO;
        }

        if (contentType == (audiovalue == null ? 4 : audiovalue) && attPackageInfo != null) {
            return TYPE_AUDIO;
        }

        // Any non-text message without a package becomes TYPE_ERROR here. Because of that, the
        // attachment test that follows is reached only with a package present.
        if (attPackageInfo == null && contentType != (txtvalue == null ? 1 : txtvalue)) {
            return TYPE_ERROR;
        }

        if (contentType == (attachvalue == null ? 5 : attachvalue) && attPackageInfo != null) {
            return TYPE_ATTACH;
        }

        // Reached only when a package exists but the content type matches none of the five
        // resolved codes.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MobileTaskdealInfoDto mobileTaskdealInfoDto = getData().get(position);
        int itemViewType = getItemViewType(position);
        // Only the holder for this row's type gets a value; the other five stay null and are never
        // used for this row.
        View view = null;
        TxtViewHoldr txtviewholder = null;
        PicViewHoldr picViewHoldr = null;
        VideoViewHolder videoViewHolder = null;
        AudioViewHolder audioViewHolder = null;
        AttachViewHoldr attachViewHoldr = null;
        ErrorViewHolder errorViewHolder = null;
        // A new row inflates the layout for its type and stores the found child views in a holder
        // set as the view tag. Later reuse of the row then skips the findViewById calls.
        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_TXT:
                    view = getLayoutInflater().inflate(R.layout.item_message_txt, null);
                    txtviewholder = new TxtViewHoldr();
                    txtviewholder.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    txtviewholder.tvTaskMsgText = (TextView) view.findViewById(R.id.tv_task_message_text);
                    txtviewholder.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    view.setTag(txtviewholder);
                    break;
                case TYPE_PICTURE:
                    //图片
                    view = getLayoutInflater().inflate(R.layout.item_message_pic, null);
                    picViewHoldr = new PicViewHoldr();
                    picViewHoldr.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    picViewHoldr.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    picViewHoldr.allLayout = (LinearLayout) view.findViewById(R.id.ll_pic_container);
                    picViewHoldr.gridLayout = (GridLayout) view.findViewById(R.id.gridview);
                    picViewHoldr.showimage = (ProgressImageView) view.findViewById(R.id.iv_one_pic);
                    // Binds all nine grid cells in ImagaIds order, so imgview[i] is the i-th cell
                    // of the layout's grid.
                    for (int i = 0; i < ImagaIds.length; i++) {
                        picViewHoldr.imgview[i] = (ProgressImageView) view.findViewById(ImagaIds[i]);
                    }
                    view.setTag(picViewHoldr);
                    break;

                case TYPE_VIDEO:
                    //视频
                    view = getLayoutInflater().inflate(R.layout.item_message_video, null);
                    videoViewHolder = new VideoViewHolder();
                    videoViewHolder.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    videoViewHolder.ivPlay = (ImageView) view.findViewById(R.id.iv_task_message_video);
                    videoViewHolder.ivThumbnail = (ProgressImageView) view.findViewById(R.id.iv_video_thumbnail);
                    videoViewHolder.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    videoViewHolder.tvDuration = (TextView) view.findViewById(R.id.tv_video_duration);
                    view.setTag(videoViewHolder);
                    break;
                case TYPE_AUDIO:
                    view = getLayoutInflater().inflate(R.layout.item_message_audio, null);
                    audioViewHolder = new AudioViewHolder();
                    //音频
                    audioViewHolder.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    audioViewHolder.tvTaskMsgAdDuration = (TextView) view.findViewById(R.id.tv_audio_duration);
                    audioViewHolder.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    audioViewHolder.ivPlayVoice = (ImageView) view.findViewById(R.id.iv_play_voice);
                    audioViewHolder.llAudioRoot = (LinearLayout) view.findViewById(R.id.ll_audio_root);
                    view.setTag(audioViewHolder);
                    break;
                case TYPE_ATTACH:
                    //附件
                    view = getLayoutInflater().inflate(R.layout.item_message_attach, null);

                    attachViewHoldr = new AttachViewHoldr();
                    attachViewHoldr.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    attachViewHoldr.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    attachViewHoldr.allLayout = (LinearLayout) view.findViewById(R.id.ll_pic_container);
                    attachViewHoldr.gridLayout = (GridLayout) view.findViewById(R.id.gridview);
                    attachViewHoldr.oneAttach = (ImageView) view.findViewById(R.id.iv_one_attach);
                    // ImagaIds and attachIds both hold nine ids, so this loop fills every slot of
                    // attachs with the icon of the matching cell.
                    for (int i = 0; i < ImagaIds.length; i++) {
                        attachViewHoldr.attachs[i] = (ImageView) view.findViewById(attachIds[i]);
                    }
                    for (int i = 0; i < attNames.length; i++) {
                        attachViewHoldr.attNames[i] = (TextView) view.findViewById(attNames[i]);
                    }
                    attachViewHoldr.attName = (TextView) view.findViewById(R.id.att_name);
                    view.setTag(attachViewHoldr);
                    break;
                case TYPE_ERROR:
                    view = UIUtils.inflate(R.layout.item_message_error);
                    errorViewHolder = new ErrorViewHolder();
                    errorViewHolder.tvTaskMsgExcutorName = (TextView) view.findViewById(R.id.tv_task_message_executor_name);
                    errorViewHolder.tvTaskMsgDate = (TextView) view.findViewById(R.id.tv_task_message_time);
                    errorViewHolder.ivError = (ImageView) view.findViewById(R.id.iv_msg_error);
                    view.setTag(errorViewHolder);
                    break;
            }

        } else {
            // The list view hands back a recycled row only for the same view type, so the tag
            // holds the holder created above for this type and the cast matches.
            view = convertView;
            switch (itemViewType) {
                case TYPE_TXT:
                    txtviewholder = (TxtViewHoldr) view.getTag();
                    break;
                case TYPE_PICTURE:
                    picViewHoldr = (PicViewHoldr) view.getTag();
                    break;
                case TYPE_VIDEO:
                    videoViewHolder = (VideoViewHolder) view.getTag();
                    break;
                case TYPE_AUDIO:
                    audioViewHolder = (AudioViewHolder) view.getTag();
                    break;
                case TYPE_ATTACH:
                    attachViewHoldr = (AttachViewHoldr) view.getTag();
                    break;
                case TYPE_ERROR:
                    errorViewHolder = (ErrorViewHolder) view.getTag();
                    break;
            }

        }

        // Binding runs on every call, for new and recycled rows alike. Each handle method must
        // therefore reset any visibility, text, image or listener it changes, or values from an
        // earlier message would show.
        switch (itemViewType) {
            case TYPE_TXT:
                handleTxtMessage(mobileTaskdealInfoDto, txtviewholder);
                break;
            case TYPE_PICTURE:
                //图片
                handlePicMessage(mobileTaskdealInfoDto, picViewHoldr, position);
                break;
            case TYPE_VIDEO:
                //视频
                handleVideoMessage(mobileTaskdealInfoDto, videoViewHolder, position);
                break;
            case TYPE_AUDIO:
                //音频
                handleAudioMessage(mobileTaskdealInfoDto, audioViewHolder, position);
                break;
            case TYPE_ATTACH:
                //附件
                handleAttachMessage(mobileTaskdealInfoDto, attachViewHoldr, position);
                break;
            case TYPE_ERROR:
                //出错
                handleErrorMessage(mobileTaskdealInfoDto, errorViewHolder);
                break;
        }

        return view;
    }

    private void handleTxtMessage(final MobileTaskdealInfoDto mobileTaskdealInfoDto, TxtViewHoldr txtviewholder) {
        // Sender name, comment text and gather date are written directly, with no formatting.
        txtviewholder.tvTaskMsgExcutorName.setText(mobileTaskdealInfoDto.getGathererName());
        String content = mobileTaskdealInfoDto.getComment();
        txtviewholder.tvTaskMsgText.setText(content);
        txtviewholder.tvTaskMsgDate.setText(mobileTaskdealInfoDto.getGatherDate());
        // The listener is replaced on each bind, so a recycled row dials the current message's
        // sender. An empty mobile number makes the tap do nothing.
        txtviewholder.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(mobileTaskdealInfoDto.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(mobileTaskdealInfoDto.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });

    }

    private void handlePicMessage(final MobileTaskdealInfoDto mobileTaskdealInfoDto, final PicViewHoldr picViewHoldr, int position) {
        picViewHoldr.tvTaskMsgExcutorName.setText(mobileTaskdealInfoDto.getGathererName());
        picViewHoldr.tvTaskMsgDate.setText(mobileTaskdealInfoDto.getGatherDate());
        picViewHoldr.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(mobileTaskdealInfoDto.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(mobileTaskdealInfoDto.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });
        final MobileAttPackageDto attPackageInfo = mobileTaskdealInfoDto.getAttPackageInfo();
        // Both the single image and the grid are first reset to visible with default icons. A
        // recycled row may still show another message's pictures or an error icon.
        picViewHoldr.showimage.setVisibility(View.VISIBLE);
        picViewHoldr.gridLayout.setVisibility(View.VISIBLE);
        picViewHoldr.showimage.setImageResource(R.drawable.icon_msg_default);
        for (int i = 0; i < picViewHoldr.imgview.length; i++) {
            picViewHoldr.imgview[i].setVisibility(View.VISIBLE);
            picViewHoldr.imgview[i].setImageResource(R.drawable.icon_msg_default);
        }
        if (attPackageInfo != null) {
            List<MobileAttachmentDto> attDtos = attPackageInfo.getAttDtos();
            // A null or empty attachment list skips the block below, leaving the single image and
            // all nine grid cells visible with the default icon.
            if (attDtos != null && attDtos.size() > 0) {
                int size = attDtos.size();
                //先隐藏单张图片和九宫格
                picViewHoldr.showimage.setVisibility(View.GONE);
                picViewHoldr.gridLayout.setVisibility(View.GONE);
                if (size == 1) {
                    //单张图片
                    picViewHoldr.showimage.setVisibility(View.VISIBLE);
                    picViewHoldr.gridLayout.setVisibility(View.GONE);
                    MobileAttachmentDto mobileAttachmentDto = attDtos.get(0);
                    // A local copy is used when mobileStorePath names an existing regular file.
                    // Otherwise the image is loaded with the message's gather date and the
                    // attachment's data id, which the same check decides for grid cells below.
                    if (!StringUtils.isEmpty(mobileAttachmentDto.getMobileStorePath())) {
                        File file = new File(mobileAttachmentDto.getMobileStorePath());
                        if (file.exists() && file.isFile()) {
                            ImageLoaders.setLocalImg(mobileAttachmentDto.getMobileStorePath(), picViewHoldr.showimage);
                        } else {
                            ImageLoaders.loadImgByAddUrl(mobileTaskdealInfoDto.getGatherDate(), mobileAttachmentDto.getDataId(), picViewHoldr.showimage);
                        }
                    } else {
                        ImageLoaders.loadImgByAddUrl(mobileTaskdealInfoDto.getGatherDate(), mobileAttachmentDto.getDataId(), picViewHoldr.showimage);
                    }
                    // The adapter position goes to the listener so the tap can find this row among
                    // the list's visible children when computing the image's screen position.
                    picViewHoldr.showimage.setOnClickListener(new SinglePicClick(attDtos, mobileTaskdealInfoDto.getGatherDate(), position, picViewHoldr.showimage, picViewHoldr.allLayout));

                } else if (size > 1) {
                    //多张图片把grid显示，把单张图片隐藏
                    picViewHoldr.showimage.setVisibility(View.GONE);
                    picViewHoldr.gridLayout.setVisibility(View.VISIBLE);
                    // k is the number of grid rows, size divided by three rounded up. Four
                    // pictures give 4/3 = 1 plus 1 for the remainder, so 2 rows; six give exactly
                    // 2.
                    int k = size / 3;
                    if (size % 3 > 0) {
                        k++;
                    }
                    // getContext() must be an Activity here, or this cast throws
                    // ClassCastException.
                    int screenWidth = UIUtils.getScreenWidth((Activity) getContext());
                    // Cell side is a third of the screen width after 80dp and 2dp are taken off.
                    // On a 1080 px screen where those map to 240 and 6 px, (1080 - 246) / 3 = 278,
                    // so 5 pictures make the grid 2 * 278 = 556 px tall.
                    float dp = (screenWidth - UIUtils.dip2px(80) - UIUtils.dip2px(2)) / 3;
                    picViewHoldr.gridLayout.getLayoutParams().height = (int) (k * dp);
                    // All nine cells are hidden first and the loop then shows one per attachment,
                    // so cells left visible by a recycled row with more pictures go away.
                    for (int j = 0; j < 9; j++) {
                        picViewHoldr.imgview[j].setVisibility(View.GONE);
                    }
                    for (int z = 0; z < size; z++) {
                        final MobileAttachmentDto mobileAttachmentDto = attDtos.get(z);
                        picViewHoldr.imgview[z].setVisibility(View.VISIBLE);
                        picViewHoldr.imgview[z].getLayoutParams().width = (int) dp;
                        picViewHoldr.imgview[z].getLayoutParams().height = (int) dp;

                        if (!StringUtils.isEmpty(mobileAttachmentDto.getMobileStorePath())) {
                            File file = new File(mobileAttachmentDto.getMobileStorePath());
                            if (file.exists() && file.isFile()) {
                                ImageLoaders.setLocalImg(mobileAttachmentDto.getMobileStorePath(), picViewHoldr.imgview[z]);
                            } else {
                                ImageLoaders.loadImgByAddUrl(mobileTaskdealInfoDto.getGatherDate(), mobileAttachmentDto.getDataId(), picViewHoldr.imgview[z]);
                            }
                        } else {
                            ImageLoaders.loadImgByAddUrl(mobileTaskdealInfoDto.getGatherDate(), mobileAttachmentDto.getDataId(), picViewHoldr.imgview[z]);
                        }
                        // z goes in as the tapped cell's index, which the viewer uses as its
                        // starting picture. position goes in as the row's adapter position for the
                        // on-screen offset.
                        picViewHoldr.imgview[z].setOnClickListener(new GridOnclick(attDtos, mobileTaskdealInfoDto.getGatherDate(), position, picViewHoldr.imgview[z], z, picViewHoldr.gridLayout, picViewHoldr.allLayout));
                    }
                }
            }
        } else {
            //出错显示error
            picViewHoldr.showimage.setVisibility(View.VISIBLE);
            picViewHoldr.showimage.setImageResource(R.drawable.icon_msg_error);
            picViewHoldr.gridLayout.setVisibility(View.GONE);
            for (int j = 0; j < picViewHoldr.imgview.length; j++) {
                picViewHoldr.imgview[j].setVisibility(View.GONE);
                picViewHoldr.imgview[j].setImageResource(R.drawable.icon_msg_error);
            }
        }

    }

    /**
     * 音频
     *
     * @param mobileTaskdealInfoDto
     * @param audioViewHolder
     * @param position
     */
    private void handleAudioMessage(final MobileTaskdealInfoDto mobileTaskdealInfoDto, AudioViewHolder audioViewHolder, int position) {
        audioViewHolder.tvTaskMsgExcutorName.setText(mobileTaskdealInfoDto.getGathererName());
        audioViewHolder.tvTaskMsgDate.setText(mobileTaskdealInfoDto.getGatherDate());
        audioViewHolder.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(mobileTaskdealInfoDto.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(mobileTaskdealInfoDto.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });
        // The play icon shows only when a package exists. A missing package, list, first entry or
        // extra info each leave the duration label as a single space.
        MobileAttPackageDto attPackageInfo = mobileTaskdealInfoDto.getAttPackageInfo();
        if (attPackageInfo == null) {
            audioViewHolder.ivPlayVoice.setVisibility(View.GONE);
            audioViewHolder.tvTaskMsgAdDuration.setText(" ");
        } else {
            audioViewHolder.ivPlayVoice.setVisibility(View.VISIBLE);
            if (attPackageInfo.getAttDtos() != null && !attPackageInfo.getAttDtos().isEmpty()) {
                if (attPackageInfo.getAttDtos().get(0) != null) {
                    if (attPackageInfo.getAttDtos().get(0).getExtraInfo() != null) {
                        String duration = attPackageInfo.getAttDtos().get(0).getExtraInfo().getDuration();
                        // Only the first attachment's duration is shown; an empty duration string
                        // gives an empty label instead of a formatted one.
                        audioViewHolder.tvTaskMsgAdDuration.setText(StringUtils.isEmpty(duration) ? "" : CommonUtil.formatDuring(duration, 2));
                    } else {
                        audioViewHolder.tvTaskMsgAdDuration.setText(" ");
                    }
                } else {
                    audioViewHolder.tvTaskMsgAdDuration.setText(" ");
                }
            } else {
                audioViewHolder.tvTaskMsgAdDuration.setText(" ");
            }
        }

        // The listener is attached even without a package. Its own null and empty checks then make
        // the tap do nothing.
        audioViewHolder.llAudioRoot.setOnClickListener(new AudioClickListener(mobileTaskdealInfoDto, mobileTaskdealInfoDto.getGatherDate(), audioViewHolder.ivPlayVoice));
    }

    private void handleErrorMessage(final MobileTaskdealInfoDto mobileTaskdealInfoDto, ErrorViewHolder errorViewHolder) {
        errorViewHolder.tvTaskMsgExcutorName.setText(mobileTaskdealInfoDto.getGathererName());
        errorViewHolder.tvTaskMsgDate.setText(mobileTaskdealInfoDto.getGatherDate());
        // Error rows show only sender, date and the fixed error icon, but the sender name still
        // opens the call dialog when a number exists.
        errorViewHolder.ivError.setImageResource(R.drawable.icon_msg_error);
        errorViewHolder.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(mobileTaskdealInfoDto.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(mobileTaskdealInfoDto.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });
    }

    private void startAnimation(ImageView ivPlay) {
        // One drawable serves all rows. The frame count is zero only on first use, so the three
        // frames are added exactly once.
        if (animationDrawable == null) {
            animationDrawable = new AnimationDrawable();
        }
        // Stopping a running animation before start below makes the animation begin again on the
        // newly tapped row's icon.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        ivPlay.clearAnimation();
        if (animationDrawable.getNumberOfFrames() == 0) {
            // Three frames of 250 ms each give a 750 ms cycle. It repeats until stopped because
            // setOneShot is false.
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice01), 250);
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice02), 250);
            animationDrawable.addFrame(UIUtils.getDrawable(R.drawable.icon_voice03), 250);
        }
        animationDrawable.setOneShot(false);
        ivPlay.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * 播放音频监听
     */
    class AudioClickListener implements View.OnClickListener {

        private MobileTaskdealInfoDto mobileTaskdealInfoDto;
        private String gatherDate;
        private ImageView ivPlay;

        public AudioClickListener(MobileTaskdealInfoDto mobileTaskdealInfoDto, String gatherDate, ImageView ivPlay) {
            this.mobileTaskdealInfoDto = mobileTaskdealInfoDto;
            this.gatherDate = gatherDate;
            this.ivPlay = ivPlay;
        }

        @Override
        public void onClick(View v) {
            // Only the first attachment in the package is ever played. A missing package or an
            // empty list makes the tap a no-op.
            if (mobileTaskdealInfoDto.getAttPackageInfo() == null) {
                return;
            }
            if (mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos() == null || mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos().isEmpty()) {
                return;
            }

            // The callbacks drive the row's icon. onStart begins the shared animation on this
            // row's icon; onCompletion and onError stop it and restore the static voice icon, and
            // onError also shows a toast.
            playUtils.play(mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos().get(0), gatherDate, new AudioPlayUtils.OnMediaPlayListener() {
                @Override
                public void onStart(String path) {
                    startAnimation(ivPlay);
                }

                @Override
                public void onCompletion(String path) {
                    animationDrawable.stop();
                    ivPlay.setImageResource(R.drawable.icon_voice);
                }

                @Override
                public void onError(String path) {
                    ToastUtils.showStr("播放出错，请重试");
                    animationDrawable.stop();
                    ivPlay.setImageResource(R.drawable.icon_voice);
                }
            });
        }
    }


    /**
     * 视频播放监听
     */
    class VideoClickListener implements View.OnClickListener {

        /**
         * Filled when the icon is tapped, not in the constructor, so it always reflects the
         * message's current package.
         */
        private List<MobileAttachmentDto> attDtos;
        private MobileTaskdealInfoDto mobileTaskdealInfoDto;
        private String gatherDate;

        public VideoClickListener(MobileTaskdealInfoDto mobileTaskdealInfoDto, String gatherDate) {
            this.mobileTaskdealInfoDto = mobileTaskdealInfoDto;
            this.gatherDate = gatherDate;
        }

        @Override
        public void onClick(View v) {
            // Does nothing when the package or its list is missing. Otherwise it opens the player
            // with the first attachment and the gather date passed as ownerCreateDate.
            if (mobileTaskdealInfoDto.getAttPackageInfo() == null) {
                return;
            }
            if (mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos() == null || mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos().isEmpty()) {
                return;
            }
            attDtos = mobileTaskdealInfoDto.getAttPackageInfo().getAttDtos();
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("mobileAttachmentDto", attDtos.get(0));
            intent.putExtra("ownerCreateDate", gatherDate);
            getContext().startActivity(intent);
        }
    }


    /**
     * 视频
     *
     * @param itemdata
     * @param videoViewHolder
     */
    private void handleVideoMessage(final MobileTaskdealInfoDto itemdata, VideoViewHolder videoViewHolder, int position) {
        videoViewHolder.tvTaskMsgDate.setText(itemdata.getGatherDate());
        videoViewHolder.tvTaskMsgExcutorName.setText(itemdata.getGathererName());
        videoViewHolder.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(itemdata.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(itemdata.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });
        // The thumbnail is always reset to the default video image. Only the duration label
        // depends on the package, its list and the first entry's extra info, with an empty label
        // in every missing case.
        MobileAttPackageDto attPackageInfo = itemdata.getAttPackageInfo();
        if (attPackageInfo == null) {
            videoViewHolder.ivThumbnail.setImageResource(R.drawable.image_video_default);
            videoViewHolder.tvDuration.setText("");
        } else {
            videoViewHolder.ivThumbnail.setImageResource(R.drawable.image_video_default);
            if (attPackageInfo.getAttDtos() != null && !attPackageInfo.getAttDtos().isEmpty()) {
                if (attPackageInfo.getAttDtos().get(0) != null) {
                    if (attPackageInfo.getAttDtos().get(0).getExtraInfo() != null) {
                        String duration = attPackageInfo.getAttDtos().get(0).getExtraInfo().getDuration();
                        videoViewHolder.tvDuration.setText(StringUtils.isEmpty(duration) ? "" : CommonUtil.formatDuring(duration, 2));
                    } else {
                        videoViewHolder.tvDuration.setText("");
                    }

                } else {
                    videoViewHolder.tvDuration.setText("");
                }
            } else {
                videoViewHolder.tvDuration.setText("");
            }

        }
        // Only the play icon starts playback; the thumbnail has no listener here.
        videoViewHolder.ivPlay.setOnClickListener(new VideoClickListener(itemdata, itemdata.getGatherDate()));


    }

    /**
     * 附件
     *
     * @param itemData
     * @param holdr
     */
    private void handleAttachMessage(final MobileTaskdealInfoDto itemData, final AttachViewHoldr holdr, int position) {
        holdr.tvTaskMsgExcutorName.setText(itemData.getGathererName());
        holdr.tvTaskMsgDate.setText(itemData.getGatherDate());
        holdr.tvTaskMsgExcutorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(itemData.getMobile())) {
                    callPhoneSelectDialog.setPhoneNumber(itemData.getMobile());
                    callPhoneSelectDialog.show();
                }
            }
        });
        MobileAttPackageDto attPackageInfo = itemData.getAttPackageInfo();
        //单个附件
        holdr.oneAttach.setVisibility(View.VISIBLE);
        holdr.attName.setVisibility(View.VISIBLE);
        holdr.attName.setText("");
        //附件多个
        holdr.gridLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < holdr.attachs.length; i++) {
            holdr.attachs[i].setVisibility(View.VISIBLE);
            holdr.attNames[i].setVisibility(View.VISIBLE);
            holdr.attNames[i].setText("");
        }
        if (attPackageInfo != null) {
            List<MobileAttachmentDto> attDtos = attPackageInfo.getAttDtos();
            if (attDtos != null && attDtos.size() > 0) {
                int size = attDtos.size();
                // All three containers are hidden first. The branch for one or for several
                // attachments then shows only what it needs, and an empty list leaves them hidden.
                holdr.oneAttach.setVisibility(View.GONE);
                holdr.attName.setVisibility(View.GONE);
                holdr.gridLayout.setVisibility(View.GONE);
                if (size == 1) {
                    //显示单个附件
                    holdr.oneAttach.setVisibility(View.VISIBLE);
                    holdr.attName.setVisibility(View.VISIBLE);
                    holdr.gridLayout.setVisibility(View.GONE);
                    // The shown name is the file name and suffix joined with no separator in
                    // between.
                    holdr.attName.setText(attDtos.get(0).getFileName() + attDtos.get(0).getSuffix());
                    // The single icon first looks for a saved local copy and downloads only when
                    // none exists.
                    holdr.oneAttach.setOnClickListener(new SingleAttPicClick(attDtos, itemData.getGatherDate()));
                } else if (size > 1) {
                    // Every grid slot is hidden before the loop shows the first size slots. Each
                    // shown slot gets its own attachment's name and a tap that downloads that
                    // attachment.
                    for (int j = 0; j < holdr.attachs.length; j++) {
                        holdr.attachs[j].setVisibility(View.GONE);
                        holdr.attNames[j].setVisibility(View.GONE);
                    }
                    for (int i = 0; i < size; i++) {
                        final MobileAttachmentDto mobileAttachmentDto = attDtos.get(i);
                        holdr.attachs[i].setVisibility(View.VISIBLE);
                        holdr.attNames[i].setVisibility(View.VISIBLE);
                        holdr.oneAttach.setVisibility(View.GONE);
                        holdr.attName.setVisibility(View.GONE);
                        holdr.gridLayout.setVisibility(View.VISIBLE);
                        holdr.attNames[i].setText(mobileAttachmentDto.getFileName() + mobileAttachmentDto.getSuffix());
                        // Grid taps always download, even when a local copy exists, unlike the
                        // single-attachment tap above.
                        holdr.attachs[i].setOnClickListener(new AttGridOnclick(mobileAttachmentDto, itemData.getGatherDate()));
                    }
                }
            }
        } else {
            //出错显示error
            holdr.oneAttach.setVisibility(View.VISIBLE);
            holdr.attName.setVisibility(View.VISIBLE);
            holdr.oneAttach.setImageResource(R.drawable.icon_msg_error);
            holdr.gridLayout.setVisibility(View.GONE);
            for (int j = 0; j < holdr.attachs.length; j++) {
                holdr.attachs[j].setVisibility(View.GONE);
                holdr.attNames[j].setVisibility(View.GONE);
                holdr.attNames[j].setText("");
                holdr.attachs[j].setImageResource(R.drawable.file);
            }
        }
    }

    /**
     * 附件grid点击
     */
    class AttGridOnclick implements View.OnClickListener {

        private String gatherDate;
        private MobileAttachmentDto dto;


        public AttGridOnclick(MobileAttachmentDto dto, String gatherDate) {
            this.dto = dto;
            this.gatherDate = gatherDate;
        }

        @Override
        public void onClick(View v) {
            // A null attachment makes the tap do nothing; otherwise the download replaces any
            // saved copy and opens the result.
            if (dto != null) {
                downloadAtt(dto, gatherDate);
            }
        }
    }

    /**
     * 单个附件点击
     */
    class SingleAttPicClick implements View.OnClickListener {

        private String gatherDate;
        private List<MobileAttachmentDto> attDtos;

        public SingleAttPicClick(List<MobileAttachmentDto> attDtos, String gatherDate) {
            this.gatherDate = gatherDate;
            this.attDtos = attDtos;
        }

        @Override
        public void onClick(View v) {
            // Reads the first entry on each tap. If a file exists at the attachment path built
            // from attFileName, it is opened directly; otherwise downloadAtt fetches it to that
            // path and opens it on success.
            MobileAttachmentDto dto = attDtos.get(0);
            if (dto != null) {
                File file = FileUtil.createAttPath(attFileName(dto));
                if (file.exists() && file.isFile()) {
                    FileUtil.openFile(file, getContext());
                } else {
                    downloadAtt(dto, gatherDate);
                }
            }
        }
    }

    /**
     * 附件在本地保存时使用的文件名（仅保留最后一级名称）
     */
    private static String attFileName(MobileAttachmentDto dto) {
        // getName keeps only the part after the last separator, so a name like a/b with suffix
        // .txt gives b.txt. The results . and .. would name a directory rather than a file, so
        // they become _.
        String name = new File(dto.getFileName() + dto.getSuffix()).getName();
        if (name.equals(".") || name.equals("..")) {
            return "_";
        }
        return name;
    }

    /**
     * 附件下载
     *
     * @param dto        下载的附件对象
     * @param gatherDate 下载附件所属任务的创建时间
     */
    private void downloadAtt(MobileAttachmentDto dto, final String gatherDate) {
        // Needs the logged-in user from the application context. Its user id and client id go into
        // the request with the attachment's data id and the task's gather date.
        MobileLoginUserDto userInfo = UIUtils.getContext().getUserInfo();

        Map<String, String> param = new HashMap<>();
        param.put("userId", userInfo.getUserId());
        param.put("clientId", userInfo.getClientId());
        param.put("attId", dto.getDataId());//附件id
        param.put("ownerCreateDate", gatherDate);

        // The file is saved to the same attachment path SingleAttPicClick checks, so a later
        // single tap on that attachment opens it without downloading. On success the response is
        // the saved path as a String and is opened; on error the message is shown as a toast.
        new MyHttpBuilder("http://attachments.example/attachment/mobile/attQuery/loadFile.do")
                .tag(this)
                .params(param)
                .path(FileUtil.createAttPath(attFileName(dto)).getAbsolutePath())
                .success(new ReqSuccess() {
                    @Override
                    public void success(Object response) {
                        FileUtil.openFile(new File((String) response), getContext());
                    }
                })
                .error(new ReqError() {
                    @Override
                    public void error(String msg) {
                        ToastUtils.showStr(msg);
                    }
                }).download();
    }

    /**
     * 九宫格点击
     */
    class GridOnclick implements View.OnClickListener {

        private ImageView imageView;
        /**
         * index is the adapter position of the tapped row. row is the tapped cell's position in
         * attDtos and becomes the viewer's starting index.
         */
        private int index;
        private ArrayList<MobileAttachmentDto> attDtos;
        private GridLayout gridLayout;
        private int row;
        private LinearLayout allLayout;
        private String gatherDate;

        public GridOnclick(List<MobileAttachmentDto> attDtos, String gatherDate, int index, ImageView imageView, int row, GridLayout gridLayout, LinearLayout allLayout) {
            this.index = index;
            this.imageView = imageView;
            this.gridLayout = gridLayout;
            this.row = row;
            this.allLayout = allLayout;
            // The cast requires the package's list to be an ArrayList; any other List type throws
            // ClassCastException when the listener is built.
            this.attDtos = (ArrayList<MobileAttachmentDto>) attDtos;
            this.gatherDate = gatherDate;
        }

        @Override
        public void onClick(View v) {
            // Vertical offset starts from the first visible child's top, which is negative when
            // that child is partly scrolled off. It then adds the heights of visible children from
            // the first through this row: position 5 with first visible 3 loops i = 0, 1, 2.
            int top1 = listView.getChildAt(0).getTop();
            int firstVisiblePosition = listView.getFirstVisiblePosition();

            float dis = 0;
            for (int i = 0; i < index + 1 - firstVisiblePosition; i++) {
                View view1 = listView.getChildAt(i);
                int height = view1.getHeight();
                dis += height;
            }
            int left = imageView.getLeft(); //x的起始点
            int top = imageView.getTop(); //ImageView 的顶部y坐标
            int gridLeft = gridLayout.getLeft();
            int allLayoutLeft = allLayout.getLeft();
            // Each getLeft is relative to its own parent, so the image, grid and container lefts
            // are added together to get an x within the row.
            bdInfo.x = left + gridLeft + allLayoutLeft;
            // y likewise adds the image, container and grid tops to the summed row heights, the
            // first child's top and the list's own top.
            bdInfo.y = top + allLayout.getTop() + gridLayout.getTop() + dis + top1 + listView.getTop();
            bdInfo.width = imageView.getLayoutParams().width;
            bdInfo.height = imageView.getLayoutParams().height;
            // The viewer receives the whole attachment list, the tapped cell as index and the
            // gather date as ownerCreateDate.
            Intent intent = new Intent(getContext(), BigImageActivity.class);
            intent.putExtra("data", attDtos);
            intent.putExtra("index", row);
            intent.putExtra("ownerCreateDate", gatherDate);
            getContext().startActivity(intent);
        }
    }


    /**
     * 单图点击
     */
    class SinglePicClick implements View.OnClickListener {

        private ImageView imageView;
        private int index;
        private ArrayList<MobileAttachmentDto> attDtos;
        private LinearLayout allLayout;
        private String gatherDate;

        public SinglePicClick(List<MobileAttachmentDto> attDtos, String gatherDate, int index, ImageView imageView, LinearLayout allLayout) {
            this.index = index;
            this.imageView = imageView;
            this.allLayout = allLayout;
            this.attDtos = (ArrayList<MobileAttachmentDto>) attDtos;
            this.gatherDate = gatherDate;
        }

        @Override
        public void onClick(View v) {
            // Same offset sum as GridOnclick but without the grid level, since the single image
            // sits directly in allLayout.
            int top1 = listView.getChildAt(0).getTop();
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            float dis = 0;
            for (int i = 0; i < index + 1 - firstVisiblePosition; i++) {
                View view1 = listView.getChildAt(i);
                int height = view1.getHeight();
                dis += height;
            }
            int left = imageView.getLeft(); //x的起始点
            int top = imageView.getTop(); //ImageView 的顶部y坐标
            int allLayoutLeft = allLayout.getLeft();
            bdInfo.x = left + allLayoutLeft;
            bdInfo.y = top + dis + top1 + listView.getTop() + allLayout.getTop();
            bdInfo.width = imageView.getLayoutParams().width;
            bdInfo.height = imageView.getLayoutParams().height;
            // The filled bdInfo goes along as bdinfo with the whole list, and the viewer starts at
            // index 0, the only picture.
            Intent intent = new Intent(getContext(), BigImageActivity.class);
            intent.putExtra("data", attDtos);
            intent.putExtra("bdinfo", bdInfo);
            intent.putExtra("ownerCreateDate", gatherDate);
            intent.putExtra("index", 0);
            getContext().startActivity(intent);
        }
    }


    @Override
    public int getViewTypeCount() {
        // The six TYPE_ codes run from 1 to 6, so a count of 7 covers each of them as a separate
        // recycling pool.
        return 7;
    }

    public class TxtViewHoldr extends BaseViewHolder {
        TextView tvTaskMsgText;
    }

    public class AttachViewHoldr extends BaseViewHolder {
        public LinearLayout allLayout;
        public GridLayout gridLayout;
        public ImageView oneAttach;
        /**
         * Nine slots each, bound from attachIds and attNames; index i of attachs and of attNames
         * belong to the same grid cell.
         */
        public ImageView attachs[] = new ImageView[9];
        public TextView attNames[] = new TextView[9];
        public TextView attName;
    }

    public class AudioViewHolder extends BaseViewHolder {
        TextView tvTaskMsgAdDuration;
        LinearLayout llAudioRoot;
        ImageView ivPlayVoice;
    }

    public class PicViewHoldr extends BaseViewHolder {

        public LinearLayout allLayout;
        public GridLayout gridLayout;
        public ProgressImageView showimage;
        /**
         * Nine cells of the picture grid, bound in ImagaIds order; handlePicMessage shows only as
         * many as there are attachments.
         */
        public ProgressImageView imgview[] = new ProgressImageView[9];  //任务消息 图片

    }

    public class ErrorViewHolder extends BaseViewHolder {
        ImageView ivError;
    }

    public class VideoViewHolder extends BaseViewHolder {
        TextView tvDuration;
        ImageView ivPlay;
        public ProgressImageView ivThumbnail;
    }

    /**
     * Holds the sender name and time views that every row type binds, which is why every handle
     * method sets them first.
     */
    public class BaseViewHolder {
        TextView tvTaskMsgDate;
        TextView tvTaskMsgExcutorName;
    }
}
