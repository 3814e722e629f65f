#!/usr/bin/env python3
"""Replacement for the app's backend (not available here): the /1/... JSON API the app calls on its many
api.*.example hosts (http, and https for api.school-portal.example), and the file hosts (oss.*, img.*, images.*,
www.*). Seed data from seed.json, state kept in memory for the run, uploads written to <root>/.run/files/.
Start: python3 stubs/backend/server.py --root <repo> --cert .run/server.pem --key .run/server.key
       [--host 127.0.0.1] [--http-port 80] [--https-port 443]   (env BACKEND_HTTP_PORT / BACKEND_HTTPS_PORT too)
Test helpers: GET /test/smscode?phone=... returns the last SMS code sent to that phone as plain text;
/test/bootdownload?on=1|0 turns the forced update at start on or off;
/test/version?code=N sets the newest version; /test/pushbind?userid=N shows the push binding."""
import argparse, datetime, email.parser, email.policy, hashlib, json, mimetypes, os, random, ssl, sys, threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

KEY = "YOUR_AUTH_KEY"  # utils/Auth.java: auth = MD5(request + key)
FMT = "%Y-%m-%d %H:%M:%S"
HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
RUN_FILES = None
LOCK = threading.RLock()
S = {}  # state

class ApiError(Exception):
    def __init__(self, code, error):
        self.code, self.error = code, error

def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()

def now():
    return datetime.datetime.now().replace(microsecond=0)

def ts(d):
    return d.strftime(FMT)

def jdate(t):
    """For the beans' java.util.Date fields: ISO 8601 with the local offset, which Gson reads both with its default
    setup (ISO fallback) and with a "yyyy-MM-dd HH:mm:ss" date format (also ISO fallback)."""
    return datetime.datetime.strptime(t, FMT).astimezone().isoformat()

def num(v, default=0):
    try:
        return int(float(v))
    except (TypeError, ValueError):
        return default

def parse_time(v):
    if not v:
        return None
    for f in (FMT, "%Y-%m-%d %H:%M", "%m-%d %H:%M:%S"):
        try:
            d = datetime.datetime.strptime(str(v).strip(), f)
            return d.replace(year=now().year) if f.startswith("%m") else d
        except ValueError:
            pass
    return None

def text_of(req, key):
    """Text the app URL-encodes inside the JSON: a POST body still holds %XX; in a GET URL it was decoded already."""
    v = str(req.get(key) or "")
    return urllib.parse.unquote_plus(v) if req.get("__post") else v

def ok(**kw):
    r = {"code": 200, "error": ""}
    r.update(kw)
    return r

def nomore(error="没有更多数据了"):
    raise ApiError(2003, error)

def fail(error, code=1000):
    raise ApiError(code, error)

def page(items, req, size_key, default):
    size = num(req.get(size_key), 0) or default
    p = max(num(req.get("page"), 1), 1)
    return items[(p - 1) * size:p * size]

# ---------------------------------------------------------------- state

def load(seed_path):
    seed = json.load(open(seed_path, encoding="utf-8"))
    t0 = now()
    day = lambda n, hms="10:00:00": ts(datetime.datetime.combine((t0 - datetime.timedelta(days=n)).date(),
                                                               datetime.time.fromisoformat(hms)))
    S.update(school=seed["school"], version=seed["version"], sms={}, verified=set(), pending={}, annexes={},
             orders=[], advice=[], binds={}, seq=1000)
    S["classes"] = {c["classid"]: c for c in seed["classes"]}
    S["users"] = {u["userid"]: u for u in seed["users"]}
    S["students"] = {s["studentid"]: s for s in seed["students"]}
    S["goods"] = {g["goodid"]: g for g in seed["goods"]}
    S["tests"] = seed["tests"]
    S["comments"] = [dict(c, count=0) for c in seed["commentlib"]]
    S["attendance"] = [dict(studentid=a["studentid"], isam=a["isam"], attendtime=day(a["daysago"], a["time"]))
                       for a in seed["attendance"]]
    S["awards"] = [dict(a, stuid=a["studentid"], sendtime=day(a["daysago"])) for a in seed["awards"]]
    S["infos"] = {}
    for i in seed["infos"]:
        t = day(i["daysago"], "%02d:%02d:00" % (0 if i["daysago"] == 0 else 9, i["infoid"]))
        S["infos"][i["infoid"]] = dict(infoid=i["infoid"], infotype=i["infotype"], sendid=i["sendid"], text=i["text"],
                                       classes=list(i["classes"]), sendtime=t, createtime=t, reads=set(), feedback={},
                                       annexs=[dict(annexid=0, path=p) for p in i["annexs"]])

def next_id():
    S["seq"] += 1
    return S["seq"]

def user_of(req, role=None):
    """The caller: by telephone first (some screens send a local row id as userid), else by userid."""
    tel, uid = str(req.get("telephone") or ""), num(req.get("userid"), -1)
    u = next((x for x in S["users"].values() if x["phone"] == tel), None) or S["users"].get(uid)
    if u is None:
        fail("用户不存在", 1002)
    if role is not None and u["role"] != role:
        fail("用户类型错误", 1003)
    return u

def child_of(u, stuid):
    sid = num(stuid, -1)
    if not any(s["studentid"] == sid for s in u.get("students", [])):
        fail("没有这个学生", 1004)
    return S["students"][sid]

def teacher_class(u, classid):
    cid = num(classid, -1)
    if u["role"] != 0 or not any(c["classid"] == cid for c in u.get("classes", [])):
        fail("没有这个班级", 1005)
    return S["classes"][cid]

def course_of(tid, classid):
    t = S["users"].get(tid)
    if not t:
        return "学校"
    return next((c["coursename"] for c in t.get("classes", []) if c["classid"] == classid),
                t.get("classes", [{}])[0].get("coursename", "") if t.get("classes") else "")

def heads(u):
    p = u.get("headpic", "") if u else "files/head/school.png"
    return dict(headpic=p, small=p, smalll=p, middle=p, large=p, huge=p, rank=float(u.get("rank", 0)) if u else 5.0)

def sender(uid):
    u = S["users"].get(uid)
    return dict(sendid=uid, sendname=u["username"] if u else S["school"]["schoolname"], **heads(u))

def sent(i):
    return i["sendtime"] <= ts(now())

def parents_of(stuid):
    return [u for u in S["users"].values() if any(s["studentid"] == stuid for s in u.get("students", []))]

def class_students(cid):
    return sorted((s for s in S["students"].values() if s["classid"] == cid), key=lambda s: s["studentid"])

def window(items, req, key="sendtime", default=20):
    """msg_starttime: only newer than it; msg_endtime: only older than it; then msg_begin/msg_length."""
    st, et = parse_time(req.get("msg_starttime")), parse_time(req.get("msg_endtime"))
    if st:
        items = [x for x in items if x[key] > ts(st)]
    if et:
        items = [x for x in items if x[key] < ts(et)]
    b, n = num(req.get("msg_begin")), num(req.get("msg_length"), 0) or default
    return items[b:b + n]

# ---------------------------------------------------------------- user

def user_json(u):
    sch = S["school"]
    r = dict(code=200, error="", userid=u["userid"], telephone=u["phone"], username=u["username"],
             schoolid=sch["schoolid"], schoolname=sch["schoolname"], classmaster=bool(u.get("classmaster")),
             classid=u.get("classid", 0), classteachers=[], groups=[{"groupid": 500}])
    r["teacherclass"] = [dict(classid=c["classid"], classgrade=S["classes"][c["classid"]]["classgrade"],
                              classnumber=S["classes"][c["classid"]]["classnumber"], coursename=c["coursename"])
                         for c in u.get("classes", [])]
    r["student"] = []
    for s in u.get("students", []):
        st, c = S["students"][s["studentid"]], S["classes"][s["classid"]]
        r["student"].append(dict(studentid=st["studentid"], studentname=st["studentname"], classid=c["classid"],
                                 schoolid=sch["schoolid"], classgrade=c["classgrade"], classnumber=c["classnumber"],
                                 groups=[{"groupid": 500}, {"groupid": c["groupid"]}], teacherall=[]))
    if u["role"] == 0:
        r["groups"] += [{"groupid": S["classes"][c["classid"]]["groupid"]} for c in u.get("classes", [])]
    return r

def login(req):
    u = next((x for x in S["users"].values() if x["phone"] == str(req.get("telephone"))), None)
    if u is None:
        fail("用户不存在", 1002)
    if u["role"] != num(req.get("usertype"), -1):
        fail("用户类型错误", 1003)
    if str(req.get("pwd", "")).lower() != u["password"]:
        fail("密码错误", 1006)
    return user_json(u)

def getinfo(req):
    u = user_of(req)
    return ok(userid=u["userid"], telephone=u["phone"], username=u["username"], birthday=u.get("birthday", ""),
              sex=u.get("sex", 3), address=u.get("address", ""), email=u.get("email", ""),
              integral=float(u.get("integral", 0)), **heads(u))

def gethead(req):
    u = S["users"].get(num(req.get("userid"), -1))
    if u is None:
        fail("用户不存在", 1002)
    return ok(userid=u["userid"], **heads(u))

def getpost(req):
    p = user_of(req).get("post") or {}
    return ok(name=p.get("name", ""), tel=p.get("tel", ""), postcode=p.get("postcode", ""), address=p.get("address", ""))

def setpost(req):
    u = user_of(req)
    u["post"] = {k: str(req.get(k) or "") for k in ("name", "tel", "postcode", "address")}
    return ok()

def modifyinfo(req):
    u = user_of(req)
    for k in ("birthday", "address", "email"):
        if req.get(k) is not None:
            u[k] = str(req[k])
    if req.get("sex") is not None:
        u["sex"] = min(max(num(req["sex"], 3), 1), 3)
    return ok()

def save_upload(upload, sub, name):
    if not upload or not upload[1]:
        fail("没有文件", 1007)
    ext = os.path.splitext(upload[0] or "")[1] or ".jpg"
    rel = "%s/%s%s" % (sub, name, ext)
    path = os.path.join(RUN_FILES, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(upload[1])
    return "files/" + rel

def modifyheadpic(req, upload):
    u = user_of(req)
    u["headpic"] = save_upload(upload, "head", "%d_%d" % (u["userid"], next_id()))
    return ok(url=u["headpic"], path=u["headpic"], headpic=u["headpic"])

def register(req):
    tel = str(req.get("telephone") or "")
    if len(tel) != 11 or not tel.isdigit():
        fail("手机号不正确", 1008)
    if any(x["phone"] == tel for x in S["users"].values()):
        fail("该手机号已注册", 1009)
    st = next((s for s in S["students"].values() if s["number"] == str(req.get("studentid") or "").strip()), None)
    if st is None:
        return ok(order=0)
    order = 1 if st.get("guardianphone") == tel else 2
    S["pending"][tel] = dict(studentid=st["studentid"], order=order)
    return ok(order=order)

def send_smscode(req):
    tel = str(req.get("telephone") or "")
    if len(tel) != 11 or not tel.isdigit():
        fail("手机号不正确", 1008)
    code = "%06d" % random.randint(0, 999999)
    S["sms"][tel] = code
    S["verified"].discard(tel)
    print("SMS to %s: verification code %s" % (tel, code), flush=True)
    return ok()

def verification(req):
    tel = str(req.get("telephone") or "")
    if not S["sms"].get(tel) or S["sms"][tel] != str(req.get("verification_code") or "").strip():
        fail("验证码错误", 1010)
    S["verified"].add(tel)
    return ok()

def register_ok(req):
    tel = str(req.get("telephone") or "")
    p = S["pending"].get(tel)
    if p is None:
        fail("请先填写学号", 1011)
    if tel not in S["verified"]:
        fail("手机号未验证", 1012)
    if any(x["phone"] == tel for x in S["users"].values()):
        fail("该手机号已注册", 1009)
    if not req.get("password"):
        fail("密码不能为空", 1013)
    st = S["students"][p["studentid"]]
    name = text_of(req, "name").strip() or st["studentname"] + "的家长"
    uid = max(S["users"]) + 1
    S["users"][uid] = dict(userid=uid, role=1, phone=tel, password=str(req["password"]).lower(), username=name,
                           title=num(req.get("title"), 3), second=str(req.get("sencondtelephone") or ""), sex=3,
                           birthday="", address="", email="", integral=0, rank=0, headpic="files/head/p1.png",
                           students=[dict(studentid=st["studentid"], classid=st["classid"])])
    del S["pending"][tel]
    S["verified"].discard(tel)
    print("registered parent %d %s for student %d" % (uid, tel, st["studentid"]), flush=True)
    return ok(userid=uid)

def modifypwd(req):
    tel = str(req.get("telephone") or "")
    u = next((x for x in S["users"].values() if x["phone"] == tel), None)
    if u is None:
        fail("用户不存在", 1002)
    if tel not in S["verified"]:
        fail("手机号未验证", 1012)
    if not req.get("newpass"):
        fail("密码不能为空", 1013)
    u["password"] = str(req["newpass"]).lower()
    S["verified"].discard(tel)
    return ok()

def alertpwd(req):
    u = user_of(req)
    if str(req.get("oldpass", "")).lower() != u["password"]:
        fail("原密码错误", 1014)
    if not req.get("newpass"):
        fail("密码不能为空", 1013)
    u["password"] = str(req["newpass"]).lower()
    return ok()

def exchange_goods(req):
    user_of(req)
    goods = page(sorted(S["goods"].values(), key=lambda g: g["goodid"]), req, "length", 15)
    if not goods:
        nomore("没有数据了")
    return ok(goods=goods)

def exchange(req):
    u = user_of(req)
    g = S["goods"].get(num(req.get("goodid"), -1))
    if g is None:
        fail("没有这个商品", 1015)
    n = num(req.get("amount"))
    if n < 1:
        fail("请选择数量", 1016)
    if g["stock"] < n:
        fail("库存不足", 1017)
    cost = g["integral"] * n
    if u.get("integral", 0) < cost:
        fail("积分不足", 1018)
    if g["type"] == 1 and not (req.get("postname") and req.get("postaddress")):
        fail("请填写邮寄地址", 1019)
    u["integral"] -= cost
    g["stock"] -= n
    o = dict(userid=u["userid"], ordernumber=now().strftime("%Y%m%d%H%M%S") + str(next_id()), type=g["type"],
             time=ts(now()), postname=str(req.get("postname") or ""), postphone=str(req.get("postphone") or ""),
             postaddress=str(req.get("postaddress") or ""), postcode=str(req.get("postcode") or ""),
             visualcode="" if g["type"] == 1 else "%04d-%04d-%04d" % tuple(random.randint(0, 9999) for _ in range(3)),
             pic=g["pic"], name=g["name"], amount=n, integral=cost, status="已下单" if g["type"] == 1 else "已完成")
    S["orders"].insert(0, o)
    return ok(ordernumber=o["ordernumber"], **({"visualcode": o["visualcode"]} if o["visualcode"] else {}))

def exchange_history(req):
    u = user_of(req)
    orders = page([o for o in S["orders"] if o["userid"] == u["userid"]], req, "length", 10)
    if not orders:
        nomore("没有数据了")
    return ok(orders=[dict(o, time=jdate(o["time"])) for o in orders])

# ---------------------------------------------------------------- info

def notice_json(i, u):
    return dict(infoid=i["infoid"], infotype=i["infotype"], infocontent=i["text"], sendtime=i["sendtime"],
                coursename=course_of(i["sendid"], i["classes"][0] if i["classes"] else 0),
                state=1 if u["userid"] in i["reads"] else 0, annexs=[{"path": a["path"]} for a in i["annexs"]],
                **sender(i["sendid"]))

def info_json(i, u, stuid):
    r = notice_json(i, u)
    r.update(feedback=1 if stuid in i["feedback"] else 0, sendtime=jdate(i["sendtime"]))
    return r

def am_json(i):
    return dict(infoid=i["infoid"], infotype=i["infotype"], text=i["text"], sendtime=i["sendtime"],
                createtime=i["createtime"], success=sent(i),
                coursename=course_of(i["sendid"], i["classes"][0] if i["classes"] else 0),
                annexs=[dict(annexid=a["annexid"], path=a["path"]) for a in i["annexs"]],
                classes=[{"classid": c} for c in i["classes"]], **sender(i["sendid"]))

def newest(items):
    return sorted(items, key=lambda i: (i["sendtime"], i["infoid"]), reverse=True)

def put_info(req, info):
    u = user_of(req, 0)
    itype = num(req.get("infotype"), 1)
    text = text_of(req, "text") if itype == 2 else str(req.get("text") or "")
    if not text.strip():
        fail("内容不能为空", 1020)
    classes = [teacher_class(u, c.get("classid"))["classid"] for c in (req.get("classes") or [])]
    if not classes:
        fail("请选择班级", 1021)
    if req.get("sendnow") in (True, "true", 1, None) and not req.get("sendtime"):
        sendtime = ts(now())
    else:
        t = parse_time(req.get("sendtime"))
        if t is None:
            fail("发送时间有误", 1022)
        sendtime = ts(t)
    annexs = []
    for a in req.get("annexs") or []:
        aid = num(a.get("annexid"))
        path = S["annexes"].get(aid, {}).get("path") or str(a.get("url") or "")
        if path:
            annexs.append(dict(annexid=aid, path=path))
    info.update(infotype=itype, sendid=u["userid"], text=text, classes=classes, sendtime=sendtime, annexs=annexs)
    return ok(infoid=info["infoid"])

def addbyteacher(req):
    iid = next_id()
    info = dict(infoid=iid, createtime=ts(now()), reads=set(), feedback={})
    r = put_info(req, info)
    S["infos"][iid] = info
    return r

def own_info(req):
    u = user_of(req, 0)
    i = S["infos"].get(num(req.get("infoid"), -1))
    if i is None or i["sendid"] != u["userid"]:
        fail("没有这条信息", 1023)
    return i

def modifybyteacher(req):
    i = own_info(req)
    if sent(i):
        fail("已发送的信息不能修改", 1024)
    return put_info(req, i)

def deletebyteacher(req):
    i = own_info(req)
    if sent(i):
        fail("已发送的信息不能删除", 1025)
    del S["infos"][i["infoid"]]
    return ok()

def upload_annex(req, upload):
    u = user_of(req, 0)
    aid = next_id()
    path = save_upload(upload, "annex", "%d_%d" % (u["userid"], aid))
    S["annexes"][aid] = dict(annexid=aid, path=path, userid=u["userid"])
    return ok(annexid=aid, url=path)

def delete_annex(req):
    u = user_of(req)
    used = {a["annexid"] for i in S["infos"].values() for a in i["annexs"]}
    for a in req.get("annexs") or []:
        x = S["annexes"].get(num(a.get("annexid"), -1))
        if x and x["userid"] == u["userid"] and x["annexid"] not in used:
            del S["annexes"][x["annexid"]]
            try:
                os.remove(os.path.join(RUN_FILES, x["path"][len("files/"):]))
            except OSError:
                pass
    return ok()

def homework_list(req, master):
    u = user_of(req, 0)
    if master:
        cid = num(req.get("classid"), -1)
        if S["classes"].get(cid, {}).get("masterid") != u["userid"]:
            fail("您不是班主任", 1026)
        items = [i for i in S["infos"].values() if i["infotype"] == 1 and (i["sendid"] == u["userid"] or
                 (cid in i["classes"] and sent(i)))]
    else:
        items = [i for i in S["infos"].values() if i["infotype"] == 1 and i["sendid"] == u["userid"]]
    items = page(newest(items), req, "msg_length", 20)
    if not items:
        nomore("没有作业")
    return ok(infos=[am_json(i) for i in items])

def noticebyteacher(req):
    u = user_of(req, 0)
    mine = {c["classid"] for c in u.get("classes", [])}
    items = [i for i in S["infos"].values() if i["infotype"] != 1 and sent(i) and
             (i["sendid"] == u["userid"] or mine & set(i["classes"]) or not i["classes"])]
    items = window(newest(items), req, default=max(len(items), 1))  # no msg_length (homework tab): all
    if not items:
        nomore("没有新通知")
    return ok(infos=[notice_json(i, u) for i in items])

def getnoticelist(req):
    u = user_of(req, 0)
    items = window(newest([i for i in S["infos"].values() if i["infotype"] == 2 and i["sendid"] == u["userid"]]),
                   req, default=10)
    if not items:
        nomore("没有通知")
    return ok(infos=[notice_json(i, u) for i in items])

def noticebyparent(req):
    u = user_of(req, 1)
    st = child_of(u, req.get("stuid"))
    items = window(newest([i for i in S["infos"].values() if st["classid"] in i["classes"] and sent(i)]), req)
    if not items:
        nomore("没有新信息")
    return ok(infos=[info_json(i, u, st["studentid"]) for i in items])

def read(req):
    u = user_of(req)
    i = S["infos"].get(num(req.get("infoid"), -1))
    if i is None:
        nomore("没了")
    i["reads"].add(u["userid"])
    return ok()

def assignment_resp(req):
    u = user_of(req, 1)
    st = child_of(u, req.get("stuid"))
    i = S["infos"].get(num(req.get("infoid"), -1))
    if i is None or i["infotype"] != 1 or st["classid"] not in i["classes"]:
        fail("没有这条作业", 1027)
    i["feedback"][st["studentid"]] = ts(now())
    i["reads"].add(u["userid"])
    return ok()

# ---------------------------------------------------------------- student

def getstudents(req):
    u = user_of(req, 0)
    c = teacher_class(u, req.get("classid"))
    return ok(schoolid=S["school"]["schoolid"], classid=c["classid"], classgrade=c["classgrade"],
              classnumber=c["classnumber"],
              students=[dict(studentid=s["studentid"], classid=s["classid"], studentname=s["studentname"],
                             alpha=s.get("alpha", "")) for s in class_students(c["classid"])])

def getcomm(req):
    """The class's contacts: each student that has a parent account, with the parents' phones and titles."""
    u = user_of(req, 0)
    c = teacher_class(u, req.get("classid"))
    out = []
    for s in class_students(c["classid"]):
        ps = [dict(telephone=p["phone"], role={1: "爸爸", 2: "妈妈"}.get(p.get("title"), "其他"))
              for p in parents_of(s["studentid"])]
        if ps:
            out.append(dict(stuid=s["studentid"], stuname=s["studentname"], alpha=s.get("alpha", ""), parents=ps))
    return ok(comms=out)

def shown_to(c, u):
    """A saved comment a teacher sees: the school's (unless that teacher deleted it) and the teacher's own."""
    return c["userid"] in (0, u["userid"]) and u["userid"] not in c.get("hidden", ())

def getcomment(req):
    u = user_of(req)
    cs = sorted((c for c in S["comments"] if shown_to(c, u)), key=lambda c: -c["count"])
    return ok(comments=[dict(commentid=c["commentid"], comment=c["comment"]) for c in cs])

def addcomment(req):
    u = user_of(req)
    text = str(req.get("comment") or "").strip()
    if not text:
        fail("评语不能为空", 1028)
    cid = next_id()
    S["comments"].append(dict(commentid=cid, userid=u["userid"], comment=text, count=0))
    return ok(commentid=cid)

def modifycomment(req):
    u = user_of(req)
    c = next((c for c in S["comments"] if c["commentid"] == num(req.get("commentid"), -1)), None)
    if c is None or not shown_to(c, u):
        fail("没有这条评语", 1029)
    if c["userid"] == 0:  # a school-wide comment: gone for this teacher only
        c.setdefault("hidden", set()).add(u["userid"])
    else:
        S["comments"].remove(c)
    return ok()

def comment_count(req):
    c = next((c for c in S["comments"] if c["commentid"] == num(req.get("commentid"), -1)), None)
    if c is None:
        fail("没有这条评语", 1029)
    c["count"] += 1
    return ok()

POINTS = {1: 10, 2: 10, 3: 20}

def award(req):
    u = user_of(req, 0)
    t = num(req.get("type"))
    if t not in POINTS:
        fail("类型有误", 1030)
    comment = text_of(req, "comment") if t == 2 else ""
    gift = num(req.get("giftid")) if t == 3 else 0
    if t == 2 and not comment.strip():
        fail("评语不能为空", 1028)
    if t == 3 and not 1 <= gift <= 8:
        fail("礼物有误", 1031)
    studs = req.get("students") or []
    if not studs:
        fail("请选择学生", 1032)
    for s in studs:
        st = S["students"].get(num(s.get("studentid"), -1))
        if st is None:
            fail("没有这个学生", 1004)
        teacher_class(u, st["classid"])
        S["awards"].append(dict(type=t, sendid=u["userid"], stuid=st["studentid"], sendtime=ts(now()),
                                comment=comment, gift=gift))
        for p in parents_of(st["studentid"]):
            p["integral"] = p.get("integral", 0) + POINTS[t]
    return ok()

def award_json(a):
    st = S["students"][a["stuid"]]
    r = dict(sendtime=jdate(a["sendtime"]), coursename=course_of(a["sendid"], st["classid"]), **sender(a["sendid"]))
    if a["type"] == 2:
        r["comment"] = a["comment"]
    if a["type"] == 3:
        r["gift"] = a["gift"]
    return r

def awards_of(req, t, key):
    u = user_of(req, 1)
    st = child_of(u, req.get(key))
    return [a for a in sorted(S["awards"], key=lambda a: a["sendtime"], reverse=True)
            if a["stuid"] == st["studentid"] and a["type"] == t]

def getawardcountbyparent(req):
    c, f, g = (awards_of(req, t, "studentid") for t in (2, 1, 3))
    return ok(telephone=str(req.get("telephone") or ""), commentcount=len(c), favourcount=len(f), giftcount=len(g),
              comments=[award_json(a) for a in c[:20]], favours=[award_json(a) for a in f[:20]],
              gifts=[award_json(a) for a in g[:20]])

def award_list(req, t, name):
    items = window(awards_of(req, t, "stuid"), req)
    if not items:
        nomore("没有更多了")
    return ok(**{name: [award_json(a) for a in items]})

def scores_for(test):
    return {int(k): v for k, v in test["scores"].items()}

def ambyteacher(req):
    u = user_of(req, 0)
    c = teacher_class(u, req.get("classid"))
    tests = page(sorted((t for t in S["tests"] if t["classid"] == c["classid"]), key=lambda t: t["testtime"],
                        reverse=True), req, "size", 2)
    if not tests:
        nomore("没有更多考试了")
    out = []
    for t in tests:
        rows = [dict(studentname=S["students"][sid]["studentname"],
                     scores=[dict(coursename=k, score=str(v)) for k, v in sc.items()])
                for sid, sc in sorted(scores_for(t).items())]
        out.append(dict(testname=t["testname"], test=rows))
    return ok(tests=out)

COURSE_IDS = {"语文": 1, "数学": 2, "英语": 3}

def ambyparent(req):
    u = user_of(req, 1)
    st = child_of(u, req.get("studentid"))
    tests = [t for t in S["tests"] if t["classid"] == st["classid"] and st["studentid"] in scores_for(t)]
    tests = page(sorted(tests, key=lambda t: t["testtime"], reverse=True), req, "size", 20)
    if not tests:
        nomore("没有更多考试了")
    out = []
    for t in tests:
        sc = scores_for(t)
        totals = sorted((sum(v.values()) for v in sc.values()), reverse=True)
        mine = sc[st["studentid"]]
        out.append(dict(testid=t["testid"], testname=t["testname"], studentid=st["studentid"],
                        studentname=st["studentname"], totalscore=float(sum(mine.values())),
                        ranking=totals.index(sum(mine.values())) + 1, addtime=t["addtime"], testtime=t["testtime"],
                        scores=[dict(courseid=COURSE_IDS.get(k, 0), coursename=k, score=float(v), maxscore=
                                     float(max(x.get(k, 0) for x in sc.values())), averagescore=
                                     round(sum(x.get(k, 0) for x in sc.values()) / float(len(sc)), 1))
                                for k, v in mine.items()]))
    return ok(tests=out)

def feedback_of(i, cid):
    studs = class_students(cid)
    done = [s for s in studs if s["studentid"] in i["feedback"]]
    un = [dict(username=s["studentname"]) for s in studs if s["studentid"] not in i["feedback"]]
    return (100 * len(done) // len(studs) if studs else 0), un

def sam_feedback_yesterday(req):
    u = user_of(req, 0)
    y = (now() - datetime.timedelta(days=1)).strftime("%Y-%m-%d")
    out = []
    for c in req.get("classids") or []:
        cl = teacher_class(u, c.get("classid"))
        ams = []
        for i in newest(S["infos"].values()):
            if i["infotype"] == 1 and i["sendid"] == u["userid"] and cl["classid"] in i["classes"] \
                    and i["sendtime"].startswith(y):
                pct, un = feedback_of(i, cl["classid"])
                ams.append(dict(percent=float(pct), infoid=i["infoid"], schoolam=i["text"],
                                createtime=jdate(i["sendtime"]), unfeedback=un))
        out.append(dict(classid=cl["classid"], classgrade=cl["classgrade"], classnumber=cl["classnumber"], ams=ams))
    return ok(samfeedback=out)

def sam_feedback_history(req):
    u = user_of(req, 0)
    cl = teacher_class(u, req.get("classid"))
    items = page(newest(i for i in S["infos"].values() if i["infotype"] == 1 and i["sendid"] == u["userid"]
                        and cl["classid"] in i["classes"] and sent(i)), req, "length", 20)
    if not items:
        nomore("没了")
    out = []
    for i in items:
        pct, un = feedback_of(i, cl["classid"])
        out.append(dict(classid=cl["classid"], classgrade=cl["classgrade"], classnumber=cl["classnumber"], percent=pct,
                        infoid=i["infoid"], schoolam=i["text"], createtime=jdate(i["sendtime"]), unfeedback=un))
    return ok(samfeedback=out)

def samfeedback(req):
    u = user_of(req, 1)
    st = child_of(u, req.get("stuid"))
    today = now().strftime("%Y-%m-%d")
    items = newest(i for i in S["infos"].values() if i["infotype"] == 1 and st["classid"] in i["classes"] and sent(i)
                   and i["sendtime"].startswith(today))
    return ok(infos=[info_json(i, u, st["studentid"]) for i in items])

def ontime(a):
    c = S["classes"][S["students"][a["stuid"] if "stuid" in a else a["studentid"]]["classid"]]
    return 2 if a["attendtime"][11:] <= (c["amtime"] if a["isam"] == 1 else c["pmtime"]) else 1

def getstudentlate(req):
    u = user_of(req, 1)
    st = child_of(u, req.get("stuid"))
    c = S["classes"][st["classid"]]
    today = now().strftime("%Y-%m-%d")
    recs = sorted((a for a in S["attendance"] if a["studentid"] == st["studentid"] and a["attendtime"].startswith(today)),
                  key=lambda a: a["attendtime"])
    return ok(student=[dict(isam=a["isam"], ontime=ontime(a)) for a in recs],
              classinfo=dict(amtime=c["amtime"], pmtime=c["pmtime"]))

def getlatelist(req):
    u = user_of(req, 0)
    c = teacher_class(u, req.get("classid"))
    today, week = now().strftime("%Y-%m-%d"), ts(now() - datetime.timedelta(days=7))
    out = []
    for s in class_students(c["classid"]):
        recs = sorted(a["attendtime"] for a in S["attendance"] if a["studentid"] == s["studentid"]
                      and a["attendtime"].startswith(today))
        if recs:
            late = sum(1 for a in S["attendance"] if a["studentid"] == s["studentid"] and a["attendtime"] >= week
                       and ontime(a) != 2)
            out.append(dict(studentid=s["studentid"], studentname=s["studentname"], alpha=s.get("alpha", ""),
                            attendtime=recs[0], latetimes=str(late)))
    return ok(students=out, classinfo=dict(amtime=c["amtime"], pmtime=c["pmtime"]))

def getlatedetail(req):
    u = user_of(req)
    sid = num(req.get("stuid"), -1)
    st = child_of(u, sid) if u["role"] == 1 else S["students"].get(sid)
    if st is None:
        fail("没有这个学生", 1004)
    if u["role"] == 0:
        teacher_class(u, st["classid"])
    recs = window(sorted((a for a in S["attendance"] if a["studentid"] == st["studentid"]),
                         key=lambda a: a["attendtime"], reverse=True), req, "attendtime")
    return ok(late=[dict(attendtime=a["attendtime"]) for a in recs if ontime(a) != 2],
              ontime=[dict(attendtime=a["attendtime"], isam=a["isam"]) for a in recs if ontime(a) == 2])

# ---------------------------------------------------------------- system

def boot_check(req):
    v = S["version"]
    return ok(version=v["version"], versionname=v["versionname"], url=v["url"],
              download=bool(v["download"]) and num(req.get("version")) < v["version"])

def version_check(req):
    v = S["version"]
    return ok(version=v["version"], versionname=v["versionname"], url=v["url"])

def push_bind(req):
    u = S["users"].get(num(req.get("userid"), -1))
    if u is None:
        fail("用户不存在", 1002)
    if not req.get("clientid"):
        fail("clientid为空", 1033)
    S["binds"][u["userid"]] = dict(clientid=req["clientid"], usertype=req.get("usertype"), studentid=req.get("studentid"))
    return ok()

def advice(req):
    u = user_of(req)
    text = text_of(req, "advice").strip()
    if not text:
        fail("意见不能为空", 1034)
    S["advice"].append(dict(userid=u["userid"], advice=text, time=ts(now())))
    print("advice from %d: %s" % (u["userid"], text), flush=True)
    return ok()

ROUTES = {
    "user/login": login, "user/getinfo": getinfo, "user/gethead": gethead, "user/getpost": getpost,
    "user/setpost": setpost, "user/modifyinfo": modifyinfo, "user/modifyheadpic": modifyheadpic,
    "user/register": register, "user/send_smscode": send_smscode, "user/verification": verification,
    "user/register_ok": register_ok, "user/modifypwd": modifypwd, "user/alertpwd": alertpwd,
    "user/exchange_goods": exchange_goods, "user/exchange": exchange, "user/exchange_history": exchange_history,
    "info/addbyteacher": addbyteacher, "info/modifybyteacher": modifybyteacher, "info/deletebyteacher": deletebyteacher,
    "info/upload_annex": upload_annex, "info/delete_annex": delete_annex,
    "info/getbyteacher": lambda r: homework_list(r, False), "info/getbyclassmaster": lambda r: homework_list(r, True),
    "info/noticebyteacher": noticebyteacher, "info/getnoticelist": getnoticelist, "info/noticebyparent": noticebyparent,
    "info/read": read, "info/assignment_resp": assignment_resp,
    "student/getstudents": getstudents, "student/getcomm": getcomm, "student/getcomment": getcomment, "student/addcomment": addcomment,
    "student/modifycomment": modifycomment, "student/comment_count": comment_count, "student/award": award,
    "student/getawardcountbyparent": getawardcountbyparent,
    "student/getcommentbyparent": lambda r: award_list(r, 2, "comments"),
    "student/getfavourbyparent": lambda r: award_list(r, 1, "favours"),
    "student/getgiftbyparent": lambda r: award_list(r, 3, "gifts"),
    "student/ambyteacher": ambyteacher, "student/ambyparent": ambyparent,
    "student/sam_feedback_yesterday": sam_feedback_yesterday, "student/sam_feedback_history": sam_feedback_history,
    "student/samfeedback": samfeedback, "student/getstudentlate": getstudentlate, "student/getlatelist": getlatelist,
    "student/getlatedetail": getlatedetail,
    "system/boot_check": boot_check, "system/version_check": version_check, "system/push/bind": push_bind,
    "system/advice": advice,
}
UPLOADS = {"user/modifyheadpic", "info/upload_annex"}

# ---------------------------------------------------------------- http

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "backend-stub"

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):  # TLS handshake in the request's thread, not in accept()
            self.request.settimeout(30)
            self.request.do_handshake()
        super().setup()

    def log_message(self, fmt, *args):
        print("%s %s - %s" % (self.headers.get("Host", "-") if hasattr(self, "headers") and self.headers else "-",
                              self.client_address[0], fmt % args), flush=True)

    def send(self, status, body, ctype="application/json; charset=utf-8", extra=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def target(self):  # raw UTF-8 bytes in the request line arrive as latin-1 text
        try:
            return urllib.parse.urlsplit(self.path.encode("latin-1").decode("utf-8"))
        except UnicodeError:
            return urllib.parse.urlsplit(self.path)

    def do_GET(self):
        url = self.target()
        q = urllib.parse.parse_qs(url.query, keep_blank_values=True)
        if url.path == "/test/smscode":  # the SMS log in readable form, for tests
            code = S["sms"].get((q.get("phone") or [""])[0])
            return self.send(200 if code else 404, (code or "no code").encode(), "text/plain; charset=utf-8")
        if url.path == "/test/bootdownload":  # turn boot_check's forced update on/off (tests of the update at start)
            S["version"]["download"] = (q.get("on") or ["1"])[0] == "1"
            return self.send(200, str(S["version"]["download"]).encode(), "text/plain; charset=utf-8")
        if url.path == "/test/version":  # set the newest version (tests of "already the latest")
            S["version"]["version"] = num((q.get("code") or ["2"])[0], 2)
            return self.send(200, str(S["version"]["version"]).encode(), "text/plain; charset=utf-8")
        if url.path == "/test/pushbind":  # the push binding of a user, as JSON (tests of the push client id)
            b = S["binds"].get(num((q.get("userid") or [""])[0], -1))
            return self.send(200 if b else 404, json.dumps(b).encode())
        if url.path.startswith("/1/"):
            return self.api(url.path[3:], {k: v[0] for k, v in q.items()}, None)
        self.serve_file(url.path)

    def do_POST(self):
        url = self.target()
        if "chunked" in self.headers.get("Transfer-Encoding", ""):
            body = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                body += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    break
        else:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        params, upload = {}, None
        if ctype.startswith("multipart/"):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                data = part.get_payload(decode=True) or b""
                if part.get_filename() is not None or name == "file":
                    upload = (part.get_filename(), data)
                else:
                    params[name] = data.decode("utf-8", "replace")
        else:
            params = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace"),
                                                                 keep_blank_values=True).items()}
        for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items():
            params.setdefault(k, v[0])
        if not url.path.startswith("/1/"):
            return self.send(404, b'{"code":404,"error":"not found"}')
        self.api(url.path[3:], params, upload)

    def api(self, name, params, upload):
        fn = ROUTES.get(name)
        try:
            if fn is None:
                fail("没有这个接口: " + name, 404)
            raw = params.get("request")
            if raw is None:
                fail("缺少request参数", 1040)
            if params.get("auth", "").lower() != md5(raw + KEY):
                fail("auth校验失败", 1041)
            try:
                req = json.loads(raw) if raw.strip() else {}
            except ValueError:
                fail("request不是JSON", 1042)
            if not isinstance(req, dict):
                fail("request不是JSON对象", 1042)
            req["__post"] = self.command == "POST"
            with LOCK:
                res = fn(req, upload) if name in UPLOADS else fn(req)
        except ApiError as e:
            res = {"code": e.code, "error": e.error, "request": params.get("request", "")}
        except Exception as e:  # a bug here: answer, and show it in the log
            import traceback
            traceback.print_exc()
            res = {"code": 500, "error": "服务器错误: %r" % e}
        print("  -> %s %s" % (name, res.get("code")), flush=True)
        self.send(200, json.dumps(res).encode("utf-8"))

    def serve_file(self, path):
        rel = urllib.parse.unquote(path).lstrip("/")
        if ".." in rel.split("/"):
            return self.send(403, b"forbidden", "text/plain")
        cands = [os.path.join(FILES, rel), os.path.join(FILES, rel + ".html")]
        if rel.startswith("files/"):
            cands += [os.path.join(FILES, rel[6:]), os.path.join(RUN_FILES, rel[6:])]
        cands.append(os.path.join(RUN_FILES, rel))
        f = next((c for c in cands if os.path.isfile(c)), None)
        if f is None:
            return self.send(404, b"not found", "text/plain")
        data = open(f, "rb").read()
        ctype = mimetypes.guess_type(f)[0] or "application/octet-stream"
        if f.endswith(".apk"):
            ctype = "application/vnd.android.package-archive"
        if ctype.startswith("text/"):
            ctype += "; charset=utf-8"
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and rng[6:].split("-")[0].isdigit():
            start = int(rng[6:].split("-")[0])
            if start >= len(data):
                return self.send(416, b"", ctype, {"Content-Range": "bytes */%d" % len(data)})
            return self.send(206, data[start:], ctype, {"Content-Range": "bytes %d-%d/%d" % (start, len(data) - 1, len(data)),
                                                        "Accept-Ranges": "bytes"})
        self.send(200, data, ctype, {"Accept-Ranges": "bytes"})

class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        print("connection from %s failed: %r" % (client_address[0], sys.exc_info()[1]), flush=True)

def main():
    global RUN_FILES
    ap = argparse.ArgumentParser(description="Replacement for the app's backend")
    ap.add_argument("--root", default=os.path.dirname(os.path.dirname(HERE)), help="repo root (uploads in .run/files)")
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    ap.add_argument("--host", default=os.environ.get("BACKEND_HOST", "127.0.0.1"))
    ap.add_argument("--http-port", type=int, default=int(os.environ.get("BACKEND_HTTP_PORT", 80)))
    ap.add_argument("--https-port", type=int, default=int(os.environ.get("BACKEND_HTTPS_PORT", 443)))
    ap.add_argument("--cert", help="PEM certificate for https (relative to --root)")
    ap.add_argument("--key", help="PEM private key for https (relative to --root)")
    a = ap.parse_args()
    root = os.path.abspath(a.root)
    RUN_FILES = os.path.join(root, ".run", "files")
    os.makedirs(RUN_FILES, exist_ok=True)
    load(a.seed)
    servers = []
    try:
        servers.append(Server((a.host, a.http_port), Handler))
        if a.https_port:
            if not a.cert or not a.key:
                raise SystemExit("backend: --cert and --key are needed for https (or --https-port 0)")
            ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            ctx.load_cert_chain(os.path.join(root, a.cert), os.path.join(root, a.key))
            s = Server((a.host, a.https_port), Handler)
            s.socket = ctx.wrap_socket(s.socket, server_side=True, do_handshake_on_connect=False)
            servers.append(s)
    except (OSError, ssl.SSLError) as e:
        print("backend: cannot start: %s" % e, file=sys.stderr, flush=True)
        sys.exit(1)
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("backend: listening on %s http:%d https:%s, files in %s" % (a.host, a.http_port, a.https_port or "off",
                                                                        RUN_FILES), flush=True)
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
