/*
 * Builds request objects, fills their public fields and posts them through the screen's
 * HttpDataLoader; each call returns at once, and the parsed reply arrives later in that screen's
 * onRecvMsg, told apart by its request class. The add and edit calls share one check that stops a
 * post with a missing field before any request is made.
 */
package com.android.juzbao.dao;

import com.android.zcomponent.http.HttpDataLoader;
import com.android.zcomponent.util.ShowMsg;
import com.android.zcomponent.util.StringUtil;
import com.server.api.model.CommonReturn;
import com.server.api.model.MyForumResult;
import com.server.api.model.NewForumFenleiResult;
import com.server.api.model.NewSchoolResult;
import com.server.api.service.SchoolService;

/**
 * Sends the school and forum requests; the replies come back to the screen's onRecvMsg.
 */
public class SchoolDao {

    public static void sendCmdQuerySchool(HttpDataLoader loader, String city) {
        SchoolService.SchoolRequest req = new SchoolService.SchoolRequest();
        req.city = city;
        loader.doPostProcess(req, NewSchoolResult.class);
    }

    /** True when the reply succeeded and holds at least one group of schools. */
    public static boolean validateQueryProducts(NewSchoolResult result) {
        // The null checks come first, so a failed request, which hands on a null reply, returns
        // false instead of throwing.
        return result != null && result.code == 1 && result.data != null && result.data.size() > 0;
    }

    public static void sendCmdLocationSchool(HttpDataLoader loader, String city, String schoolName) {
        SchoolService.LocationSchoolRequest req = new SchoolService.LocationSchoolRequest();
        req.city = city;
        req.school_name = schoolName;
        loader.doPostProcess(req, CommonReturn.class);
    }

    public static void sendCmdQueryMyForumList(HttpDataLoader loader) {
        loader.doPostProcess(new SchoolService.MyForumRequest(), MyForumResult.class);
    }

    public static void sendCmdDelMyForum(HttpDataLoader loader, String id) {
        SchoolService.MyForumDeleteRequest req = new SchoolService.MyForumDeleteRequest();
        req.id = id;
        loader.doPostProcess(req, CommonReturn.class);
    }

    /**
     * A null page or fenquId is left out of the form, since the loader sends only fields that are
     * set.
     */
    public static void sendCmdQueryNewForumFenlei(HttpDataLoader loader, String page, String fenquId) {
        SchoolService.PublishForumFenleiRequest req = new SchoolService.PublishForumFenleiRequest();
        req.page = page;
        req.fenqu_id = fenquId;
        loader.doPostProcess(req, NewForumFenleiResult.class);
    }

    /** Returns false, and sends nothing, when a field is missing. */
    public static boolean sendCmdAddNewForum(HttpDataLoader loader, String title, NewForumFenleiResult.Data.Postcategory fenlei,
                                             String content, String fenquId, String schoolName, String picIds) {
        // A null category becomes a null id, which sendForum reports as the missing category
        // instead of throwing.
        return sendForum(loader, new SchoolService.AddNewForumRequest(), title, fenlei == null ? null : fenlei.id,
                content, fenquId, schoolName, picIds);
    }

    /** Returns false, and sends nothing, when a field is missing. */
    public static boolean sendCmdForumEditComment(HttpDataLoader loader, String id, String title, String fenleiId,
                                                  String content, String fenquId, String schoolName, String picIds) {
        // ForumEditRequest extends AddNewForumRequest, so it passes the same check and fill; its
        // class name makes the loader post it to a different path than a new post.
        SchoolService.ForumEditRequest req = new SchoolService.ForumEditRequest();
        req.id = id;
        return sendForum(loader, req, title, fenleiId, content, fenquId, schoolName, picIds);
    }

    private static boolean sendForum(HttpDataLoader loader, SchoolService.AddNewForumRequest req, String title, String fenleiId,
                                     String content, String fenquId, String schoolName, String picIds) {
        // Checks title, category, content and school in that order and keeps only the first
        // prompt, e.g. an empty title and empty content show just the title prompt; blanks count
        // as empty, while fenquId and picIds are not checked and may be null.
        String missing = StringUtil.isEmptyString(title) ? "请输入标题"
                : StringUtil.isEmptyString(fenleiId) ? "请选择分类"
                : StringUtil.isEmptyString(content) ? "请输入内容"
                : StringUtil.isEmptyString(schoolName) ? "请选择学校" : null;
        if (missing != null) {
            ShowMsg.showToast(loader.getContext(), missing);
            return false;
        }
        req.title = title;
        req.categoy_id = fenleiId;
        req.content = content;
        req.fenqu_id = fenquId;
        req.school_name = schoolName;
        req.pic_id = picIds;
        // True means the request was started, not that the server accepted it.
        loader.doPostProcess(req, CommonReturn.class);
        return true;
    }
}
