#!/usr/bin/env python3
"""STAND-IN for the JaldeTor server (the API under /api that Api.kt calls).

The real server commands the user's PCs, so it is not rebuilt: this is a plain stand-in that lets
the app run on this machine. One process on 127.0.0.1, standard library only, all state in memory
(gone when it stops), settings from settings.json beside it. It also plays the PC side: it prints
on its console what a PC or an admin would see (pairing codes, the phone code, the e-mail
verification link).

The PCs it plays, each printing a fresh 8-character pairing code (valid pair_code_seconds; a new
one follows once a code is used or runs out, and a used or replaced code answers "expired"):
  windows  - an online Windows PC
  offline  - an offline Windows PC (its commands wait as queued_offline)
  mac      - an online Mac with permissions, some granted, some not, each with a deep_link

Rules a command follows, by its text (checked in this order; one state a poll):
  offline PC                                  -> queued_offline, and it stays there
  "delete", "shut", "restart", "pay", "money" -> awaiting_confirm; confirm runs it, cancel ends it
  "browser"                                   -> clarifying (which browser?); the option runs it
  "password", "login", "log in", "sign in"    -> awaiting_password; the secure card runs it
  "fail"                                      -> running, then failed (app_not_found); the same
                                                 text sent again (Retry) runs normally
  "send"                                      -> running, sent, done
  "read", "text", "note"                      -> done with proof_text
  "quiet"                                     -> done with proof_missing
  anything else                               -> understood, running (steps), done with a proof
                                                 picture
In the auto lane, a text ending in "?" or starting with a question word is asked, not commanded.
The subscription is always free (billing is not rebuilt); a free account gets commands_limit
commands a day, then 402. A receipt is kept pending; one sent without a screenshot is rejected with
that reason. A transaction reference used before answers 409.

Run: python3 stubs/server.py [port]   (default 8765)
"""
import email.parser
import email.policy
import json
import os
import random
import secrets
import string
import struct
import sys
import threading
import time
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
BASE = "http://127.0.0.1:%d" % PORT
with open(os.path.join(HERE, "settings.json"), encoding="utf-8") as fh:
    SETTINGS = json.loads(fh.read().replace("{base}", BASE))

LOCK = threading.RLock()
users = {}      # id -> user
tokens = {}     # token -> user id
pcs = {}        # id -> pc (with "owner")
messages = {}   # user id -> [message]
commands = {}   # id -> command (with "owner", "plan", "pc")
receipts = {}   # user id -> [receipt]
vault = {}      # user id -> [entry]
phone_codes = {}  # phone -> (code, expires at)
verify_links = {}  # link token -> user id
failed_texts = set()  # (user id, text) that failed once
live = {}       # pc id -> frame counter, while its live view runs
counter = [0]

PC_KINDS = {
    "windows": {"name": "Office-PC", "os": "windows", "online": True, "agent_version": "1.4.2"},
    "offline": {"name": "Home-PC", "os": "windows", "online": False, "agent_version": "1.3.9"},
    "mac": {"name": "Studio-Mac", "os": "mac", "online": True, "agent_version": "1.4.2"},
}
MAC_PERMISSIONS = [
    ("Accessibility", True, "x-apple.systempreferences:com.apple.preference.security?Privacy_Accessibility"),
    ("Screen Recording", False, "x-apple.systempreferences:com.apple.preference.security?Privacy_ScreenCapture"),
    ("Full Disk Access", False, "x-apple.systempreferences:com.apple.preference.security?Privacy_AllFiles"),
]
pair_codes = {}  # code -> {"kind", "issued", "state": live/used/replaced}


def new_id(prefix):
    counter[0] += 1
    return "%s%d" % (prefix, counter[0])


def now_text():
    return datetime.now().strftime("%Y-%m-%d %H:%M")


def say(line):
    print(line, flush=True)


def issue_code(kind):
    for c in pair_codes.values():
        if c["kind"] == kind and c["state"] == "live":
            c["state"] = "replaced"
    code = "".join(random.choice(string.ascii_uppercase + string.digits) for _ in range(8))
    pair_codes[code] = {"kind": kind, "issued": time.time(), "state": "live"}
    p = PC_KINDS[kind]
    say("[pc] pairing code %s for %s (%s, %s), valid %d s"
        % (code, p["name"], kind, "online" if p["online"] else "offline", SETTINGS["pair_code_seconds"]))


def code_expired(c):
    return c["state"] != "live" or time.time() - c["issued"] > SETTINGS["pair_code_seconds"]


def renew_codes():
    while True:
        time.sleep(1)
        with LOCK:
            for kind in PC_KINDS:
                if all(c["kind"] != kind or code_expired(c) for c in pair_codes.values()):
                    issue_code(kind)


def png(width, height, color, bar=None):
    """A plain solid picture, with an optional lighter vertical bar at column bar."""
    rows = []
    for _ in range(height):
        row = bytearray(b"\x00")
        for x in range(width):
            row += bytes((255, 255, 255)) if bar is not None and bar <= x < bar + 6 else bytes(color)
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows))) + chunk(b"IEND", b""))


class Fail(Exception):
    def __init__(self, status, error, message=""):
        super().__init__(message)
        self.status, self.body = status, {"error": error, "error_kind": error, "message": message or error}


def quota_gate():
    f = Fail(402, "quota", "today's free commands are used up")
    f.body.update({"gate": "commands", "gate_tier": "Pro"})
    return f


def public_user(u):
    return {k: u[k] for k in ("id", "username", "email", "display_name", "tier", "email_verified")}


def public_pc(pc):
    out = {k: v for k, v in pc.items() if k != "owner"}
    out["last_seen_text"] = "just now" if pc["online"] else pc["last_seen_text"]
    return out


def today_commands(uid):
    day = datetime.now().strftime("%Y-%m-%d")
    return sum(1 for c in commands.values() if c["owner"] == uid and c["day"] == day)


def subscription(uid):
    mine = receipts.get(uid, [])
    return {"tier": "free", "state": "pending" if any(r["status"] == "pending" for r in mine) else "active",
            "period_end": "", "period_end_text": "",
            "quota": {"commands_limit": SETTINGS["commands_limit"], "commands_used": today_commands(uid)},
            "receipts": list(reversed(mine))}


def add_message(uid, author, body, command=None):
    m = {"id": new_id("m"), "author": author, "body": body, "created_at": now_text()}
    if command is not None:
        m["command"] = command
    messages.setdefault(uid, []).append(m)
    return m


def is_question(text):
    t = text.strip().lower()
    return t.endswith("?") or t.split(" ")[0] in ("what", "why", "how", "when", "who", "where", "which",
                                                  "can", "is", "are", "do", "does", "ဘာ", "ဘယ်လို")


def plan_for(text, pc):
    t = text.lower()
    if not pc["online"]:
        return ["queued_offline"], {}
    if any(w in t for w in ("delete", "shut", "restart", "pay", "money")):
        return ["understood", "awaiting_confirm", "running", "done"], {"confirm_text": "Really: %s?" % text}
    if "browser" in t:
        return ["understood", "clarifying", "running", "done"], {
            "clarify": {"question": "Which browser?", "options": ["Chrome", "Edge", "Firefox"]}}
    if any(w in t for w in ("password", "login", "log in", "sign in")):
        return ["understood", "awaiting_password", "running", "done"], {
            "needs_password": True, "password_target": text.split()[-1] if len(text.split()) > 1 else "the login"}
    if "fail" in t:
        return ["understood", "running", "failed"], {"error_kind": "app_not_found"}
    if "send" in t:
        return ["understood", "running", "sent", "done"], {}
    if any(w in t for w in ("read", "text", "note")):
        return ["understood", "running", "done"], {"proof_text": "Read on %s: %s" % (pc["name"], text)}
    if "quiet" in t:
        return ["understood", "running", "done"], {"proof_missing": True}
    return ["understood", "running", "done"], {"proof": True}


WAITING = ("awaiting_confirm", "clarifying", "awaiting_password", "queued_offline")
TERMINAL = ("done", "failed", "cancelled")


def public_command(c):
    return {k: v for k, v in c.items() if k not in ("owner", "plan", "pc", "day", "extra", "started")}


def set_state(c, state):
    c["state"] = state
    entry = {"state": state}
    if state == "understood":
        entry["understood"] = c["understood"]
    if state == "awaiting_confirm":
        c["confirm_text"] = c["extra"]["confirm_text"]
        entry["confirm_text"] = c["confirm_text"]
    if state == "clarifying":
        c["clarify"] = c["extra"]["clarify"]
    if state == "awaiting_password":
        c["needs_password"] = True
        c["password_target"] = c["extra"]["password_target"]
    if state == "running":
        c["needs_password"] = False
        c.setdefault("steps", []).append("Step %d on %s" % (len(c.get("steps", [])) + 1, c["pc"]["name"]))
        entry["steps"] = list(c["steps"])
    if state == "failed":
        c["error_kind"] = c["extra"]["error_kind"]
        failed_texts.add((c["owner"], c["text"]))
    if state == "done":
        c["elapsed"] = "%.1fs" % (time.time() - c["started"])
        entry["elapsed"] = c["elapsed"]
        if c["extra"].get("proof"):
            c["proof_url"] = "/api/commands/%s/proof" % c["id"]
        for k in ("proof_text", "proof_missing"):
            if k in c["extra"]:
                c[k] = c["extra"][k]
    c["trail"].append(entry)
    sync_message(c)


def sync_message(c):
    for m in messages.get(c["owner"], []):
        if m.get("command", {}).get("id") == c["id"]:
            m["command"] = public_command(c)


def advance(c, action=None):
    """Moves the command one state along its plan; a waiting state moves only on its action."""
    state = c["state"]
    if state in TERMINAL or (state in WAITING and action is None):
        return
    nxt = c["plan"][c["plan"].index(state) + 1]
    set_state(c, nxt)


def new_command(uid, text, pc):
    plan, extra = plan_for(text, pc)
    if (uid, text) in failed_texts and plan[-1] == "failed":
        plan, extra = ["understood", "running", "done"], {"proof": True}
    c = {"id": new_id("cmd"), "owner": uid, "text": text, "understood": text, "plan": plan, "extra": extra,
         "pc": pc, "pc_id": pc["id"], "trail": [], "day": datetime.now().strftime("%Y-%m-%d"),
         "started": time.time()}
    commands[c["id"]] = c
    set_state(c, plan[0])
    return c


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.raw

    def json_body(self):
        raw = self.body()
        try:
            return json.loads(raw) if raw else {}
        except ValueError:
            raise Fail(400, "bad_args", "body is not JSON")

    def form(self):
        raw = self.body()
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + raw)
        fields, files = {}, {}
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if part.get_filename():
                files[name] = part.get_payload(decode=True)
            else:
                fields[name] = part.get_payload(decode=True).decode("utf-8")
        return fields, files

    def user(self):
        auth = self.headers.get("Authorization", "")
        uid = tokens.get(auth[7:]) if auth.startswith("Bearer ") else None
        if uid not in users:
            raise Fail(401, "unauthorized", "sign in again")
        return users[uid]

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PATCH(self):
        self.route("PATCH")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        # The whole body is read first, so a call that ignores it leaves nothing on the connection.
        n = int(self.headers.get("Content-Length") or 0)
        self.raw = self.rfile.read(n) if n else b""
        url = urlparse(self.path)
        parts = [p for p in url.path.split("/") if p]
        try:
            with LOCK:
                if parts[:1] == ["files"]:
                    return self.send(200, ("stand-in download: %s\n" % parts[-1]).encode() * 64,
                                     "application/octet-stream")
                if parts[:1] == ["verify"]:
                    uid = verify_links.pop(parse_qs(url.query).get("t", [""])[0], None)
                    if uid in users:
                        users[uid]["email_verified"] = True
                    return self.send(200 if uid else 404, b"verified\n" if uid else b"unknown link\n", "text/plain")
                if parts[:1] != ["api"]:
                    raise Fail(404, "not_found")
                result = self.api(method, parts[1:], parse_qs(url.query))
                if isinstance(result, tuple):
                    return self.send(200, result[0], result[1])
                return self.send(200, result)
        except Fail as f:
            return self.send(f.status, f.body)

    def api(self, method, p, query):
        key = (method, "/".join(p))
        if p[:1] == ["auth"]:
            return self.auth(method, p[1:])
        if key == ("GET", "config"):
            return {k: SETTINGS[k] for k in ("support_contact", "windows_download_url", "payment",
                                             "latest_android_version", "android_apk_url", "whats_new")}
        u = self.user()
        uid = u["id"]
        if key == ("GET", "pcs"):
            return {"pcs": [public_pc(pc) for pc in pcs.values() if pc["owner"] == uid]}
        if key == ("POST", "pcs/pair"):
            code = str(self.json_body().get("code", "")).strip().upper()
            c = pair_codes.get(code)
            if c is None:
                raise Fail(400, "bad_code", "that pairing code is wrong")
            if code_expired(c):
                raise Fail(410, "expired", "that pairing code is expired")
            c["state"] = "used"
            kind = PC_KINDS[c["kind"]]
            pc = {"id": new_id("pc"), "owner": uid, "name": kind["name"], "os": kind["os"],
                  "online": kind["online"], "agent_version": kind["agent_version"], "paired_at": now_text(),
                  "last_seen_text": "2 days ago"}
            if kind["os"] == "mac":
                pc["permissions"] = [{"name": n, "granted": g, "deep_link": d} for n, g, d in MAC_PERMISSIONS]
            pcs[pc["id"]] = pc
            issue_code(c["kind"])
            return {"pc": public_pc(pc)}
        if p[:1] == ["pcs"] and len(p) >= 2:
            return self.pc_call(method, p[1:], uid)
        if key == ("GET", "subscription"):
            return subscription(uid)
        if p[:1] == ["chat"]:
            return self.chat_call(method, p[1:], query, u)
        if p[:1] == ["commands"] and len(p) >= 2:
            return self.command_call(method, p[1], p[2:], u)
        if key == ("POST", "receipts"):
            fields, files = self.form()
            ref = fields.get("txn_ref", "")
            if any(r["txn_ref"] == ref for rs in receipts.values() for r in rs):
                raise Fail(409, "duplicate_ref", "that transaction reference was used before")
            r = {"id": new_id("r"), "submitted_text": now_text(), "plan": fields.get("plan", ""),
                 "period": fields.get("period", ""), "rail": fields.get("rail", ""), "txn_ref": ref,
                 "sender_name": fields.get("sender_name", ""), "sender_number": fields.get("sender_number", ""),
                 "amount_mmk": int(fields.get("amount_mmk") or 0), "status": "pending", "reject_reason": ""}
            if "screenshot" not in files:
                r["status"], r["reject_reason"] = "rejected", "No receipt screenshot was attached"
            receipts.setdefault(uid, []).append(r)
            return {"receipt": r}
        if key == ("GET", "vault"):
            return {"entries": vault.get(uid, [])}
        if method == "DELETE" and p[:1] == ["vault"] and len(p) == 2:
            vault[uid] = [e for e in vault.get(uid, []) if e["id"] != p[1]]
            return {"ok": True}
        raise Fail(404, "not_found", "no such call: %s /%s" % (method, "/".join(p)))

    def auth(self, method, p):
        what = "/".join(p)
        if (method, what) == ("POST", "register"):
            b = self.json_body()
            username, mail = b.get("username", "").strip(), b.get("email", "").strip()
            if not username or not mail:
                raise Fail(400, "bad_args", "username and email are needed")
            if len(b.get("password", "")) < 8:
                raise Fail(400, "bad_args", "password needs at least 8 characters")
            if any(u["email"].lower() == mail.lower() for u in users.values()):
                raise Fail(409, "exists", "an account with that email already exists")
            if any(u["username"].lower() == username.lower() for u in users.values()):
                raise Fail(409, "exists", "that username is already taken")
            u = {"id": new_id("u"), "username": username, "email": mail, "password": b["password"],
                 "display_name": b.get("display_name", "") or username, "tier": "free", "email_verified": False,
                 "phone": ""}
            users[u["id"]] = u
            self.send_verification(u)
            return self.signed_in(u)
        if (method, what) == ("POST", "login"):
            b = self.json_body()
            for u in users.values():
                if u["username"] == b.get("username") and u["password"] == b.get("password"):
                    return self.signed_in(u)
            raise Fail(401, "bad_credentials", "username or password is incorrect")
        if (method, what) == ("POST", "forgot-password"):
            say("[mail] password reset requested for %s" % self.json_body().get("email", ""))
            return {"ok": True}
        if (method, what) == ("POST", "phone/send"):
            phone = self.json_body().get("phone", "").strip()
            if not phone:
                raise Fail(400, "bad_args", "phone number is needed")
            code = "%06d" % random.randint(0, 999999)
            phone_codes[phone] = (code, time.time() + SETTINGS["phone_code_seconds"])
            say("[admin] phone code for %s: %s" % (phone, code))
            return {"mode": "test", "expires_in": SETTINGS["phone_code_seconds"],
                    "resend_after": SETTINGS["phone_resend_after"]}
        if (method, what) == ("POST", "phone/verify"):
            b = self.json_body()
            phone = b.get("phone", "").strip()
            code, until = phone_codes.get(phone, (None, 0))
            if code is None or code != b.get("code") or time.time() > until:
                raise Fail(400, "bad_code", "that code is wrong or expired")
            del phone_codes[phone]
            u = next((x for x in users.values() if x["phone"] == phone), None)
            if u is None:
                u = {"id": new_id("u"), "username": "phone" + phone[-4:], "email": "", "password": None,
                     "display_name": phone, "tier": "free", "email_verified": True, "phone": phone}
                users[u["id"]] = u
            return self.signed_in(u)
        u = self.user()
        if (method, what) == ("GET", "me"):
            return {"user": public_user(u)}
        if (method, what) == ("POST", "resend-verification"):
            self.send_verification(u)
            return {"ok": True}
        if (method, what) == ("POST", "logout"):
            tokens.pop(self.headers["Authorization"][7:], None)
            return {"ok": True}
        if (method, what) == ("POST", "sign-out-everywhere"):
            for t in [t for t, uid in tokens.items() if uid == u["id"]]:
                del tokens[t]
            return {"ok": True}
        if (method, what) == ("DELETE", "account"):
            for t in [t for t, uid in tokens.items() if uid == u["id"]]:
                del tokens[t]
            for pid in [pid for pid, pc in pcs.items() if pc["owner"] == u["id"]]:
                del pcs[pid]
            del users[u["id"]]
            return {"ok": True}
        raise Fail(404, "not_found", "no such call: %s /auth/%s" % (method, what))

    def signed_in(self, u):
        t = secrets.token_hex(16)
        tokens[t] = u["id"]
        return {"token": t, "user": public_user(u)}

    def send_verification(self, u):
        link = secrets.token_hex(8)
        verify_links[link] = u["id"]
        say("[mail] verify %s: %s/verify?t=%s" % (u["email"], BASE, link))

    def pc_call(self, method, p, uid):
        pc = pcs.get(p[0])
        if pc is None or pc["owner"] != uid:
            raise Fail(404, "not_found", "no such PC")
        rest = "/".join(p[1:])
        if (method, rest) == ("PATCH", ""):
            name = str(self.json_body().get("name", "")).strip()
            if not name:
                raise Fail(400, "bad_args", "a name is needed")
            pc["name"] = name
            return {"pc": public_pc(pc)}
        if (method, rest) == ("DELETE", ""):
            del pcs[pc["id"]]
            return {"ok": True}
        if (method, rest) == ("POST", "live/start"):
            if not pc["online"]:
                raise Fail(409, "offline", "that PC is offline")
            live[pc["id"]] = 0
            return {"ok": True}
        if (method, rest) == ("POST", "live/stop"):
            live.pop(pc["id"], None)
            return {"ok": True}
        if (method, rest) == ("GET", "live/frame"):
            if pc["id"] not in live:
                raise Fail(409, "not_live", "the live view is not started")
            live[pc["id"]] += 1
            return png(96, 60, (20, 33, 61), bar=(live[pc["id"]] * 7) % 90), "image/png"
        raise Fail(404, "not_found", "no such call")

    def chat_call(self, method, p, query, u):
        uid = u["id"]
        what = "/".join(p)
        if (method, what) == ("GET", "messages"):
            limit = int(query.get("limit", ["60"])[0])
            return {"messages": messages.get(uid, [])[-limit:]}
        if (method, what) == ("DELETE", "history"):
            messages[uid] = []
            return {"ok": True}
        if (method, what) == ("POST", "messages"):
            b = self.json_body()
            text, lane = str(b.get("text", "")).strip(), b.get("lane", "auto")
            if not text:
                raise Fail(400, "bad_args", "a message needs text")
            if lane == "auto":
                lane = "ask" if is_question(text) else "command"
            if lane == "ask":
                add_message(uid, "user", text)
                return {"message": add_message(uid, "jarvis", "You asked: “%s”. (The stand-in server has no "
                                                          "assistant; the real one answers here.)" % text)}
            pc = pcs.get(b.get("pc_id") or "")
            if pc is None or pc["owner"] != uid:
                raise Fail(400, "bad_args", "choose a PC first")
            if u["tier"] == "free" and today_commands(uid) >= SETTINGS["commands_limit"]:
                raise quota_gate()
            c = new_command(uid, text, pc)
            return {"message": add_message(uid, "user", text, public_command(c))}
        if (method, what) == ("POST", "photo"):
            _, files = self.form()
            photo = files.get("photo") or b""
            add_message(uid, "user", "📷 Photo (%d bytes)" % len(photo))
            return {"message": add_message(uid, "jarvis", "Got your photo (%d bytes). Tell me what you see "
                                                          "on the screen and I will guide you step by step."
                                           % len(photo))}
        raise Fail(404, "not_found", "no such call")

    def command_call(self, method, cid, p, u):
        c = commands.get(cid)
        if c is None or c["owner"] != u["id"]:
            raise Fail(404, "not_found", "no such command")
        what = "/".join(p)
        if (method, what) == ("GET", ""):
            advance(c)
        elif (method, what) == ("GET", "proof"):
            return png(160, 100, (30, 142, 62)), "image/png"
        elif (method, what) == ("POST", "confirm") and c["state"] == "awaiting_confirm":
            advance(c, "confirm")
        elif (method, what) == ("POST", "cancel") and c["state"] not in TERMINAL:
            set_state(c, "cancelled")
        elif (method, what) == ("POST", "clarify") and c["state"] == "clarifying":
            advance(c, "clarify")
        elif (method, what) == ("POST", "secure-password") and c["state"] == "awaiting_password":
            b = self.json_body()
            if b.get("save_vault"):
                vault.setdefault(u["id"], []).append(
                    {"id": new_id("v"), "site": b.get("target", ""), "pc_name": c["pc"]["name"]})
            advance(c, "password")
        elif method != "GET" and what in ("confirm", "cancel", "clarify", "secure-password"):
            raise Fail(409, "bad_state", "the command is %s" % c["state"])
        else:
            raise Fail(404, "not_found", "no such call")
        return {"command": public_command(c)}


def main():
    with LOCK:
        for kind in PC_KINDS:
            issue_code(kind)
    threading.Thread(target=renew_codes, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    say("[server] stand-in API on %s/api" % BASE)
    server.serve_forever()


if __name__ == "__main__":
    main()
