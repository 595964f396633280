/*
 * Lazily created singleton that tracks the assistant's interaction state as one of six int
 * constants. Two static page counters belong to the DISPERSONREADY and JIAZHENG states: setState
 * increments a counter each time its state is set and otherwise zeroes it and clears the matching
 * DaoAdapterItemCreater data. While the player's bookPlayRela has children, a move to NOMAL is
 * ignored from LISTENING or turned into LISTENING from SENDING_MASSAGE. The class also carries a
 * context, a conversation view model and the searched album list for other callers.
 */
package cn.calsarix.mm.app.audioheler.controller;

import android.content.Context;

import cn.calsarix.mm.app.audioheler.ability.XiMaLaYaPlayer;
import cn.calsarix.mm.app.audioheler.adapter.DaoAdapterItemCreater;
import cn.calsarix.mm.app.audioheler.audiohelper.XiaoDaoWakeUpHelper;
import cn.calsarix.mm.kit.conversation.ConversationViewModel;

import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

public class XiaodaoActionController {
    private int state = NOMAL;
    public static final int NOMAL = 0;
    public static final int SENDING_MASSAGE = 1;
    public static final int LISTENING = 2;
    public static final int READY_LISTENING = 3;
    public static final int DISPERSONREADY = 4;
    public static final int JIAZHENG = 5;
    /**
     * Static so the counts survive across calls; they grow by one per repeated setState of their
     * state.
     */
    public static int JIA_ZHENG_PAGE = 0;
    public static int DIS_PERSON_PAGE = 0;

    /**
     * Leaves the three ready states for LISTENING when the player shows content, else NOMAL. Since
     * neither DISPERSONREADY nor JIAZHENG can remain afterwards, both counters and their adapter
     * data are always reset here.
     */
    public void changeStateNormol() {
        if (state == READY_LISTENING || state == DISPERSONREADY || state == JIAZHENG) {
            if (XiMaLaYaPlayer.getInstance().bookPlayRela != null && XiMaLaYaPlayer.getInstance().bookPlayRela.getChildCount() > 0) {
                state = XiaodaoActionController.LISTENING;
            } else {
                state = XiaodaoActionController.NOMAL;
            }
        }
        if (state != DISPERSONREADY) {
            DIS_PERSON_PAGE = 0;
            DaoAdapterItemCreater.returnData = null;
        }
        if (state != JIAZHENG) {
            JIA_ZHENG_PAGE = 0;
            DaoAdapterItemCreater.jiaZhengData = null;
        }
    }

    /**
     * Defaults to true and is only read and written through its getter and setter.
     */
    private boolean shoudStop = true;

    private static XiaodaoActionController controller;

    public static XiaodaoActionController getInstance() {
        if (controller == null) {
            controller = new XiaodaoActionController();
        }
        return controller;
    }


    private XiaoDaoWakeUpHelper audioHelper;


    public int getState() {
        return state;
    }

    /**
     * Example: setState(JIAZHENG) twice gives JIA_ZHENG_PAGE 1 then 2 and keeps DIS_PERSON_PAGE at
     * 0. The early returns for NOMAL skip the counter logic, so page counters keep their values in
     * those cases.
     */
    public void setState(int state) {
        if (state == NOMAL) {
            if (this.state == LISTENING) {
                if (XiMaLaYaPlayer.getInstance().bookPlayRela != null && XiMaLaYaPlayer.getInstance().bookPlayRela.getChildCount() > 0) {
                    return;
                }
            } else if (this.state == SENDING_MASSAGE) {
                if (XiMaLaYaPlayer.getInstance().bookPlayRela != null && XiMaLaYaPlayer.getInstance().bookPlayRela.getChildCount() > 0) {
                    this.state = LISTENING;
                    return;
                }
            }
        }
        this.state = state;
        if (this.state != DISPERSONREADY) {
            DIS_PERSON_PAGE = 0;
            DaoAdapterItemCreater.returnData = null;
        } else {
            DIS_PERSON_PAGE++;
        }
        if (this.state != JIAZHENG) {
            JIA_ZHENG_PAGE = 0;
            DaoAdapterItemCreater.jiaZhengData = null;
        } else {
            JIA_ZHENG_PAGE++;
        }

    }

    /**
     * Assigns directly, skipping the player checks and all counter and adapter-data updates.
     */
    public void realSetState(int state) {
        this.state = state;
    }


    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ConversationViewModel getConversationViewModel() {
        return conversationViewModel;
    }

    public void setConversationViewModel(ConversationViewModel conversationViewModel) {
        this.conversationViewModel = conversationViewModel;
    }


    private ConversationViewModel conversationViewModel;


    public boolean isShoudStop() {
        return shoudStop;
    }

    public void setShoudStop(boolean shoudStop) {
        this.shoudStop = shoudStop;
    }

    //存放获取所有书籍
    public SearchAlbumList getGettedAlbumList() {
        return gettedAlbumList;
    }

    public void setGettedAlbumList(SearchAlbumList gettedAlbumList) {
        this.gettedAlbumList = gettedAlbumList;
    }

    private SearchAlbumList gettedAlbumList;
}
