-- Stands for the class chat's XMPP server (xmpp-host.example:5222, see xmpp/XmppUtils.java): Debian's prosody with
-- non-SASL login (jabber:iq:auth), no TLS, no s2s, the rooms service conference.xmpp-host.example and
-- mod_ischool_room. Run by stubs/xmpp/start.sh; paths come from ENV ISCHOOL_ROOT (the repo root).
local root = ENV_ISCHOOL_ROOT or (debug.getinfo(1, "S").source:sub(2):gsub("/stubs/xmpp/[^/]*$", ""))
local run = root .. "/.run/prosody"

run_as_root = true
data_path = run .. "/data"
certificates = run
umask = "022"
log = { info = run .. "/prosody.log" }
plugin_paths = { root .. "/stubs/xmpp" }

modules_enabled = { "roster", "legacyauth", "disco", "ping", "time", "version" }
modules_disabled = { "s2s", "offline", "tls" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_stanza_size_limit = 16 * 1024 * 1024
c2s_unauthed_stanza_size_limit = 16 * 1024 * 1024 -- legacyauth never raises the limit to the authed one

VirtualHost "xmpp-host.example"

Component "conference.xmpp-host.example" "muc"
    modules_enabled = { "ischool_room" }
    muc_room_locking = false
    muc_tombstones = false
    restrict_room_creation = false
    ischool_files_dir = root .. "/.run/files/chat"
    ischool_files_url = "http://oss.school-app.example/files/chat/"
