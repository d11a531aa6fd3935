/*
 * Stand-in for the app's HTTP server (not the real server): the learning tab's endpoints (article
 * types, article lists and recommended pages, school videos, events) over learn.json, and the
 * image-resize route /thumb/<w>_<h>_<c|a>/<path> that scales a file under files/ (c: fill and crop,
 * a: fit inside).
 */
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LearnEndpoints {

    private LearnEndpoints() {
    }

    public static void register(StubServer s) {
        s.on("device_getArticleTypes", call -> {
            JSONArray data = new JSONArray();
            JSONArray types = s.table("article_types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                data.put(new JSONObject().put("name", t.getString("name")).put("tid", t.getString("tid")));
            }
            return StubServer.ok(data);
        });

        // 带 offset/size 是分页列表（亲子小报、品牌列表），只带 tid 是推荐页（顶部图 + 两列/三列分组）
        s.on("device_getArticleList", call -> {
            String tid = call.p("tid");
            if (tid == null || tid.isEmpty()) return StubServer.error("参数错误");
            if (call.p("size") == null) {
                JSONObject page = s.find("article_pages", "tid", tid);
                if (page == null) return StubServer.error("该分类暂无推荐");
                JSONObject data = new JSONObject();
                if (page.has("top")) {
                    data.put("top", item(s, s.find("articles", "id", page.getString("top")), null));
                }
                JSONArray types = new JSONArray();
                JSONArray groups = page.getJSONArray("types");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject g = groups.getJSONObject(i);
                    JSONArray items = new JSONArray();
                    JSONArray ids = g.getJSONArray("ids");
                    for (int j = 0; j < ids.length(); j++) {
                        items.put(item(s, s.find("articles", "id", ids.getString(j)), g.optString("brand", null)));
                    }
                    types.put(new JSONObject().put("num", g.getString("num")).put("name", g.getString("name")).put("data", items));
                }
                data.put("types", types);
                return StubServer.ok(data);
            }
            int[] range = range(call);
            if (range == null) return StubServer.error("参数错误");
            List<JSONObject> rows = s.where("articles", "tid", tid);
            JSONArray list = new JSONArray();
            for (int i = range[0]; i < rows.size() && i < range[0] + range[1]; i++) {
                JSONObject a = item(s, rows.get(i), null);
                a.put("top_type", rows.get(i).optString("top_type", "0"));
                list.put(a);
            }
            return StubServer.ok(new JSONObject().put("list", list));
        });

        s.on("device_getSchoolVideo", call -> {
            int[] range = range(call);
            if (range == null) return StubServer.error("参数错误");
            JSONArray videos = s.table("school_videos");
            JSONArray data = new JSONArray();
            for (int i = range[0]; i < videos.length() && i < range[0] + range[1]; i++) {
                JSONObject v = videos.getJSONObject(i);
                data.put(new JSONObject().put("pic", v.getString("pic")).put("title", v.getString("title"))
                        .put("link", link(s, v.getString("link"))));
            }
            return StubServer.ok(data);
        });

        s.on("device_getActiveList", call -> {
            int[] range = range(call);
            if (range == null) return StubServer.error("参数错误");
            JSONArray acts = s.table("activities");
            JSONArray data = new JSONArray();
            for (int i = range[0]; i < acts.length() && i < range[0] + range[1]; i++) {
                JSONObject a = acts.getJSONObject(i);
                data.put(new JSONObject().put("id", a.getString("id")).put("pic", a.getString("pic"))
                        .put("title", a.getString("title")).put("desc", a.getString("desc"))
                        .put("starttime", a.getString("starttime")).put("endtime", a.getString("endtime")));
            }
            return StubServer.ok(data);
        });

        // /thumb/<w>_<h>_<c|a>/<path>：files/<path> 缩放成 w x h 的 PNG
        s.plain("/thumb/", (ex, rest) -> {
            int slash = rest.indexOf('/');
            String[] size = slash > 0 ? rest.substring(0, slash).split("_") : new String[0];
            File f = slash > 0 ? s.file(rest.substring(slash + 1)) : null;
            int w, h;
            try {
                w = Integer.parseInt(size[0]);
                h = Integer.parseInt(size[1]);
            } catch (RuntimeException e) {
                w = h = 0;
            }
            BufferedImage src = f != null && f.isFile() && size.length == 3 ? ImageIO.read(f) : null;
            if (src == null || w <= 0 || h <= 0 || w > 4096 || h > 4096) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                return;
            }
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            double sw = (double) w / src.getWidth(), sh = (double) h / src.getHeight();
            double scale = "a".equals(size[2]) ? Math.min(sw, sh) : Math.max(sw, sh);
            int dw = (int) Math.round(src.getWidth() * scale), dh = (int) Math.round(src.getHeight() * scale);
            g.drawImage(src, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            StubServer.send(ex, 200, "image/png", bytes.toByteArray());
        });
    }

    /** 一篇文章在回复里的样子（行里没有 sub_title 时回复里也没有）；brand 是品牌分组里各项带的品牌 tid */
    private static JSONObject item(StubServer s, JSONObject a, String brand) throws Exception {
        JSONObject o = new JSONObject().put("pic", a.getString("pic")).put("title", a.getString("title"))
                .put("sub_title", a.opt("sub_title")).put("linkpath", link(s, a.getString("linkpath")));
        if (brand != null) o.put("tid", brand);
        return o;
    }

    /** 文件路径变成本机可打开的地址（/upload/ 下） */
    private static String link(StubServer s, String path) {
        return path.startsWith("http") ? path : "http://127.0.0.1:" + s.port + "/upload/" + path;
    }

    /** offset、size（条数），不合法时 null */
    private static int[] range(StubServer.Call call) {
        try {
            int offset = Integer.parseInt(call.p("offset"));
            int size = Integer.parseInt(call.p("size"));
            return offset < 0 || size <= 0 ? null : new int[] {offset, size};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
