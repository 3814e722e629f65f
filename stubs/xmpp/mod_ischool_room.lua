-- Stands for the class chat server's room logic the app expects (xmpp/XmppUtils.java): stamps every room message
-- body with "date", stores picture/audio Base64 content as a file and relays its URL instead, and on join replays
-- the room's messages the account has not received yet (current/total set), then one {"readover":true}.
local st = require "util.stanza";
local json = require "util.json";
local base64 = require "util.encodings".base64;
local jid_node = require "util.jid".node;
local now = require "util.time".now;
local new_id = require "util.id".short;

local files_dir = module:get_option_string("ischool_files_dir");
local files_url = module:get_option_string("ischool_files_url", "http://oss.school-app.example/files/chat/");
local replay_delay = module:get_option_number("ischool_replay_delay", 0.5);
local store = module:open_store("ischool_room");
local rooms = {};

-- room data: { msgs = { { nick = <occupant room jid>, body = <json> }, ... }, seen = { [bare jid] = count } }
local function get_room(room)
    local node = jid_node(room.jid);
    if not rooms[node] then
        rooms[node] = store:get(node) or { msgs = {}, seen = {} };
    end
    return rooms[node], node;
end

local function save_room(room)
    local data, node = get_room(room);
    store:set(node, data);
end

local function save_file(data, suffix)
    local bytes = base64.decode(data);
    if not (files_dir and bytes and #bytes > 0) then return nil; end
    local name = ("%d_%s.%s"):format(math.floor(now() * 1000), new_id(), (suffix or "bin"):gsub("[^%w]", ""));
    local f, err = io.open(files_dir .. "/" .. name, "wb");
    if not f then
        module:log("error", "cannot write %s: %s", name, err);
        return nil;
    end
    f:write(bytes);
    f:close();
    return files_url .. name;
end

module:hook("muc-broadcast-message", function(event)
    local stanza, room = event.stanza, event.room;
    local body = stanza:get_child("body");
    local msg = body and json.decode(body:get_text() or "");
    if type(msg) ~= "table" or msg.readover or not msg.type then return; end
    local t = now();
    msg.date = os.date("%Y-%m-%d %H:%M:%S", math.floor(t)) .. (" %03d"):format(math.floor(t * 1000) % 1000);
    if (msg.type == "picture" or msg.type == "audio") and not msg.processed and type(msg.content) == "string" then
        local url = save_file(msg.content, msg.suffix);
        if url then
            msg.content, msg.processed = url, true;
        end
    end
    local text = json.encode(msg);
    for i = #body, 1, -1 do body[i] = nil; end
    body[1] = text;
    local data = get_room(room);
    table.insert(data.msgs, { nick = stanza.attr.from, body = text });
    save_room(room);
end, 10);

module:hook("muc-occupant-joined", function(event)
    local room, occupant = event.room, event.occupant;
    local to, bare = event.stanza.attr.from, occupant.bare_jid;
    local data = get_room(room);
    local first, last = (data.seen[bare] or 0) + 1, #data.msgs;
    data.seen[bare] = last;
    save_room(room);
    module:add_timer(replay_delay, function()
        local total = last - first + 1;
        for i = first, last do
            local msg = json.decode(data.msgs[i].body);
            msg.current, msg.total = i - first + 1, total;
            room:route_stanza(st.message({ type = "groupchat", from = data.msgs[i].nick, to = to })
                :tag("body"):text(json.encode(msg)):up());
        end
        room:route_stanza(st.message({ type = "groupchat", from = room.jid, to = to })
            :tag("body"):text(json.encode({ readover = true, total = total })):up());
    end);
end);

module:hook("muc-occupant-left", function(event)
    local data = get_room(event.room);
    data.seen[event.occupant.bare_jid] = #data.msgs;
    save_room(event.room);
end);
