// Stands in for the app's backend: the operation book (article categories, articles, likes, banners),
// the article pages and the About-us page.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Articles extends Area {

    private static final String ARTICLE_PAGE = "index.php/Home/Article/detail/id/";

    Articles(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(API + "getCategory", this::categories);
        routes.put(API + "getCateInfo", this::articles);
        // category ids: 1 课程, 2 技巧, 3 案例, 4 公告
        routes.put(USERS + "getJcbanner", r -> banners(r, "1"));
        routes.put(USERS + "getJqbanner", r -> banners(r, "2"));
        routes.put(USERS + "getAlbanner", r -> banners(r, "3"));
        routes.put(USERS + "getGgbanner", r -> banners(r, "4"));
        routes.put(API + "showCoursedetail", r -> address(r, "1"));
        routes.put(API + "showSkilldetail", r -> address(r, "2"));
        routes.put(API + "showCasedetail", r -> address(r, "3"));
        routes.put(API + "showNoticedetail", r -> address(r, "4"));
        routes.put(API + "addHints", this::like);
        routes.put(ARTICLE_PAGE + "*", this::page);
        routes.put("index.php/Home/Aboutus/index", r -> html("关于我们", "<h2>关于我们</h2>" + store.texts.aboutus));
    }

    private Object categories(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.ArticleCategory c : store.article_categories) {
            list.add(obj("id", c.id, "title", c.title));
        }
        return ok("获取成功", list);
    }

    /** A category's articles, newest first. */
    private Object articles(Request r) {
        String cateid = r.get("id");
        boolean known = false;
        for (Store.ArticleCategory c : store.article_categories) {
            known |= c.id.equals(cateid);
        }
        if (!known) {
            throw fail("分类不存在");
        }
        List<Store.Article> articles = new ArrayList<>();
        for (Store.Article a : store.articles) {
            if (a.cateid.equals(cateid)) {
                articles.add(a);
            }
        }
        articles.sort(Comparator.comparingLong((Store.Article a) -> a.add_time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Article a : articles) {
            list.add(obj("id", a.id, "title", a.title, "pic", a.pic, "hint", str(a.hint), "add_time", str(a.add_time)));
        }
        return ok("获取成功", list);
    }

    /** A category's banners: absolute picture URL, the article id and its like count. */
    private Object banners(Request r, String cateid) {
        List<Object> list = new ArrayList<>();
        for (Store.ArticleBanner b : store.article_banners) {
            if (b.cateid.equals(cateid)) {
                list.add(obj("path", "http://" + pageAddress(r, b.pic), "url", b.article_id,
                        "hint", str(article(b.article_id, cateid).hint)));
            }
        }
        return ok("获取成功", list);
    }

    /** The article page's address without scheme (the app prefixes "http://"). */
    private Object address(Request r, String cateid) {
        return ok("获取成功", pageAddress(r, ARTICLE_PAGE + article(r.get("id"), cateid).id));
    }

    private Object like(Request r) {
        Store.Article article = article(r.get("id"), r.get("cateid"));
        article.hint++;
        return ok("点赞成功", null);
    }

    private Object page(Request r) {
        Store.Article a = article(r.tail(), null);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.add_time * 1000));
        return html(a.title, "<h2>" + esc(a.title) + "</h2><p>" + date + "</p>"
                + "<img src=\"/" + esc(a.pic) + "\" style=\"width:100%\">" + a.content);
    }

    /** The article with this id (in this category unless cateid is null). */
    private Store.Article article(String id, String cateid) {
        for (Store.Article a : store.articles) {
            if (a.id.equals(id) && (cateid == null || a.cateid.equals(cateid))) {
                return a;
            }
        }
        throw fail("文章不存在");
    }
}
