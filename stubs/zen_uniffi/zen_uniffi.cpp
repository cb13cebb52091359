// Stand-in for the native zen_uniffi engine library, which cannot be had here. It speaks the same
// C interface as the real library to the Kotlin bindings and runs a plain engine behind it:
// expressions, unary tests and templates against JSON, and decision graphs of input, output,
// expression, custom and decision nodes, with the loader and custom-node callbacks.
// It exports only the symbols that the Kotlin code calls.
#include <nlohmann/json.hpp>

#include <atomic>
#include <cctype>
#include <cmath>
#include <chrono>
#include <condition_variable>
#include <cstdint>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <deque>
#include <functional>
#include <map>
#include <memory>
#include <mutex>
#include <stdexcept>
#include <string>
#include <thread>
#include <vector>

using json = nlohmann::ordered_json;

extern "C" {
struct RustBuffer {
    uint64_t capacity;
    uint64_t len;
    uint8_t* data;
};

struct RustCallStatus {
    int8_t code;
    RustBuffer error_buf;
};

// The callback interfaces: a method hands back a foreign future, which later calls complete.
struct ForeignFutureResult {
    RustBuffer return_value;
    RustCallStatus call_status;
};
typedef void (*ForeignFutureComplete)(uint64_t callback_data, ForeignFutureResult result);
typedef void (*ForeignFutureFree)(uint64_t handle);
struct ForeignFuture {
    uint64_t handle;
    ForeignFutureFree free;
};
typedef void (*CallbackMethod)(uint64_t handle, RustBuffer args, ForeignFutureComplete complete,
                               uint64_t callback_data, ForeignFuture* out);
struct CallbackVTable {
    CallbackMethod method;
    void (*free)(uint64_t handle);
};
}

namespace {

// ---- Buffers and their encoding (big-endian numbers) ----

RustBuffer make_buffer(const std::string& bytes) {
    RustBuffer buf{bytes.size(), bytes.size(), static_cast<uint8_t*>(std::malloc(bytes.size() + 1))};
    std::memcpy(buf.data, bytes.data(), bytes.size());
    return buf;
}

void free_buffer(RustBuffer buf) { std::free(buf.data); }

// Takes the bytes of a buffer that this library now owns, and frees it.
std::string take_bytes(RustBuffer buf) {
    std::string bytes(reinterpret_cast<const char*>(buf.data), buf.len);
    free_buffer(buf);
    return bytes;
}

struct Reader {
    std::string bytes;
    size_t pos = 0;

    uint64_t number(int size) {
        if (pos + size > bytes.size()) throw std::runtime_error("buffer too short");
        uint64_t value = 0;
        for (int i = 0; i < size; i++) value = (value << 8) | static_cast<uint8_t>(bytes[pos++]);
        return value;
    }
    std::string string() {
        size_t len = static_cast<uint32_t>(number(4));
        if (pos + len > bytes.size()) throw std::runtime_error("buffer too short");
        pos += len;
        return bytes.substr(pos - len, len);
    }
    bool present() { return number(1) != 0; }
};

struct Writer {
    std::string bytes;

    void number(uint64_t value, int size) {
        for (int i = size - 1; i >= 0; i--) bytes.push_back(static_cast<char>((value >> (8 * i)) & 0xff));
    }
    void string(const std::string& value) {
        number(value.size(), 4);
        bytes += value;
    }
};

// ---- Errors: a ZenException is its variant number, then its strings ----

enum Variant { JsonDeserializationFailed = 6, EvaluationException = 9, ValidationException = 10,
               LoaderKeyNotFound = 11, LoaderInternalException = 12, TemplateEngineException = 13 };

struct ZenError {
    int32_t variant;
    std::vector<std::string> fields;

    RustBuffer serialize() const {
        Writer w;
        w.number(variant, 4);
        for (const auto& field : fields) w.string(field);
        return make_buffer(w.bytes);
    }
};

ZenError evaluation_error(const std::string& message) { return {EvaluationException, {message}}; }

json parse_json(const std::string& text) {
    try {
        return json::parse(text);
    } catch (const json::exception&) {
        throw ZenError{JsonDeserializationFailed, {}};
    }
}

// Runs body for a call that reports through a status: 1 with a ZenException, 2 with a message.
template <class T>
T with_status(RustCallStatus* status, const std::function<T()>& body) {
    try {
        return body();
    } catch (const ZenError& e) {
        status->code = 1;
        status->error_buf = e.serialize();
    } catch (const std::exception& e) {
        status->code = 2;
        status->error_buf = make_buffer(e.what());
    }
    return T{};
}

CallbackVTable custom_node_vtable{nullptr, nullptr};
CallbackVTable loader_vtable{nullptr, nullptr};

// ---- Expressions ----

std::atomic<bool> nodes_in_context{false};

struct Token {
    enum Kind { Number, String, Name, Symbol, End } kind;
    std::string text;
    size_t at;
};

std::vector<Token> tokenize(const std::string& src) {
    std::vector<Token> tokens;
    size_t i = 0;
    auto is_name = [](char c) { return std::isalnum(static_cast<unsigned char>(c)) || c == '_' || c == '$'; };
    while (i < src.size()) {
        char c = src[i];
        size_t start = i;
        if (std::isspace(static_cast<unsigned char>(c))) {
            i++;
        } else if (std::isdigit(static_cast<unsigned char>(c))) {
            // A number that is a path step, as the 0 of a.0.b, ends at the next '.'.
            bool step = !tokens.empty() && tokens.back().kind == Token::Symbol && tokens.back().text == ".";
            while (i < src.size() && (std::isdigit(static_cast<unsigned char>(src[i])) || (src[i] == '.' && !step))) i++;
            tokens.push_back({Token::Number, src.substr(start, i - start), start});
        } else if (c == '\'' || c == '"') {
            size_t close = src.find(c, i + 1);
            if (close == std::string::npos) throw evaluation_error("unterminated string at " + std::to_string(start));
            tokens.push_back({Token::String, src.substr(i + 1, close - i - 1), start});
            i = close + 1;
        } else if (is_name(c)) {
            while (i < src.size() && is_name(src[i])) i++;
            tokens.push_back({Token::Name, src.substr(start, i - start), start});
        } else {
            std::string two = src.substr(i, 2);
            if (two == "==" || two == "!=" || two == "<=" || two == ">=") {
                i += 2;
            } else if (std::string("<>+-*/%()[],.").find(c) != std::string::npos) {
                i++;
            } else {
                throw evaluation_error(std::string("unexpected character '") + c + "' at " + std::to_string(start));
            }
            tokens.push_back({Token::Symbol, src.substr(start, i - start), start});
        }
    }
    tokens.push_back({Token::End, "", src.size()});
    return tokens;
}

bool is_comparison(const std::string& op) {
    return op == "==" || op == "!=" || op == "<" || op == "<=" || op == ">" || op == ">=";
}

// Recursive descent over the tokens, evaluating as it parses.
class Parser {
public:
    Parser(const std::string& src, const json& context) : tokens_(tokenize(src)), context_(context) {}

    json run() {
        json value = disjunction();
        if (peek().kind != Token::End) unexpected();
        return value;
    }

private:
    std::vector<Token> tokens_;
    const json& context_;
    size_t pos_ = 0;

    const Token& peek() const { return tokens_[pos_]; }
    bool accept(const std::string& text) {
        const Token& t = peek();
        if ((t.kind == Token::Symbol || t.kind == Token::Name) && t.text == text) {
            pos_++;
            return true;
        }
        return false;
    }
    [[noreturn]] void unexpected() const {
        const Token& t = peek();
        if (t.kind == Token::End) throw evaluation_error("unexpected end of expression");
        throw evaluation_error("unexpected '" + t.text + "' at " + std::to_string(t.at));
    }
    static bool boolean(const json& value, const std::string& op) {
        if (!value.is_boolean()) throw evaluation_error("'" + op + "' needs booleans, got " + value.dump());
        return value.get<bool>();
    }

    json disjunction() {
        json left = conjunction();
        while (accept("or")) {
            json right = conjunction();
            left = boolean(left, "or") || boolean(right, "or");
        }
        return left;
    }

    json conjunction() {
        json left = comparison();
        while (accept("and")) {
            json right = comparison();
            left = boolean(left, "and") && boolean(right, "and");
        }
        return left;
    }

    json comparison() {
        json left = sum();
        if (peek().kind == Token::Symbol && is_comparison(peek().text)) {
            std::string op = tokens_[pos_++].text;
            return compare(left, op, sum());
        }
        return left;
    }

    json sum() {
        json left = product();
        while (peek().kind == Token::Symbol && (peek().text == "+" || peek().text == "-")) {
            std::string op = tokens_[pos_++].text;
            left = arithmetic(left, op, product());
        }
        return left;
    }

    json product() {
        json left = unary();
        while (peek().kind == Token::Symbol && (peek().text == "*" || peek().text == "/" || peek().text == "%")) {
            std::string op = tokens_[pos_++].text;
            left = arithmetic(left, op, unary());
        }
        return left;
    }

    json unary() {
        if (accept("-")) return arithmetic(json(0), "-", unary());
        if (accept("not")) return !boolean(unary(), "not");
        return primary();
    }

    json primary() {
        const Token t = peek();
        if (t.kind == Token::Number) {
            pos_++;
            if (t.text.find('.') == std::string::npos) return json(std::stoll(t.text));
            return json(std::stod(t.text));
        }
        if (t.kind == Token::String) {
            pos_++;
            return json(t.text);
        }
        if (accept("(")) {
            json value = disjunction();
            if (!accept(")")) unexpected();
            return value;
        }
        if (accept("[")) {
            json items = json::array();
            if (!accept("]")) {
                do items.push_back(disjunction()); while (accept(","));
                if (!accept("]")) unexpected();
            }
            return items;
        }
        if (t.kind != Token::Name || t.text == "and" || t.text == "or") unexpected();
        pos_++;
        if (t.text == "true") return true;
        if (t.text == "false") return false;
        if (t.text == "null") return nullptr;
        // A path into the context; a missing step gives null.
        const json* current = &context_;
        std::string key = t.text;
        while (true) {
            if (current && current->is_object()) {
                auto found = current->find(key);
                current = found != current->end() ? &*found : nullptr;
            } else {
                current = nullptr;
            }
            if (!accept(".")) break;
            if (peek().kind != Token::Name && peek().kind != Token::Number) unexpected();
            key = tokens_[pos_++].text;
        }
        return current ? *current : json(nullptr);
    }

    static json compare(const json& a, const std::string& op, const json& b) {
        if (op == "==") return a == b;
        if (op == "!=") return a != b;
        if (!(a.is_number() && b.is_number()) && !(a.is_string() && b.is_string()))
            throw evaluation_error("cannot compare " + a.dump() + " " + op + " " + b.dump());
        if (op == "<") return a < b;
        if (op == "<=") return a <= b;
        if (op == ">") return a > b;
        return a >= b;
    }

    static json arithmetic(const json& a, const std::string& op, const json& b) {
        if (op == "+" && a.is_string() && b.is_string()) return a.get<std::string>() + b.get<std::string>();
        if (!a.is_number() || !b.is_number())
            throw evaluation_error("cannot apply '" + op + "' to " + a.dump() + " and " + b.dump());
        bool integers = a.is_number_integer() && b.is_number_integer();
        double x = a.get<double>(), y = b.get<double>();
        if ((op == "/" || op == "%") && y == 0) throw evaluation_error("division by zero");
        if (integers && op != "/") {
            int64_t i = a.get<int64_t>(), j = b.get<int64_t>();
            return op == "+" ? i + j : op == "-" ? i - j : op == "*" ? i * j : i % j;
        }
        if (integers && a.get<int64_t>() % b.get<int64_t>() == 0) return a.get<int64_t>() / b.get<int64_t>();
        return op == "+" ? x + y : op == "-" ? x - y : op == "*" ? x * y : op == "/" ? x / y : std::fmod(x, y);
    }
};

json evaluate(const std::string& expression, const json& context) { return Parser(expression, context).run(); }

std::string trim(const std::string& s) {
    size_t begin = s.find_first_not_of(" \t\r\n"), end = s.find_last_not_of(" \t\r\n");
    return begin == std::string::npos ? "" : s.substr(begin, end - begin + 1);
}

// Tests the context's `$` against each top-level, comma-separated part of the expression.
bool evaluate_unary(const std::string& expression, const json& context) {
    std::vector<std::string> parts(1);
    int depth = 0;
    char quote = 0;
    for (char c : expression) {
        if (quote) {
            if (c == quote) quote = 0;
        } else if (c == '\'' || c == '"') {
            quote = c;
        } else if (c == '(' || c == '[') {
            depth++;
        } else if (c == ')' || c == ']') {
            depth--;
        } else if (c == ',' && depth == 0) {
            parts.emplace_back();
            continue;
        }
        parts.back() += c;
    }
    const json dollar = evaluate("$", context);
    for (const auto& raw : parts) {
        std::string part = trim(raw);
        if (part.empty()) throw evaluation_error("empty test in '" + expression + "'");
        if (std::string("=!<>").find(part[0]) != std::string::npos) {
            if (evaluate("$ " + part, context) == json(true)) return true;
            continue;
        }
        json value = evaluate(part, context);
        if (value.is_boolean() ? value.get<bool>() : value == dollar) return true;
    }
    return false;
}

// Replaces each {{ expression }} with its value; the result is the text as a JSON string.
json render(const std::string& tmpl, const json& context) {
    std::string out;
    size_t pos = 0;
    while (true) {
        size_t open = tmpl.find("{{", pos);
        if (open == std::string::npos) break;
        size_t close = tmpl.find("}}", open + 2);
        if (close == std::string::npos)
            throw ZenError{TemplateEngineException, {tmpl, "unclosed '{{' at " + std::to_string(open)}};
        out += tmpl.substr(pos, open - pos);
        json value = evaluate(tmpl.substr(open + 2, close - open - 2), context);
        out += value.is_string() ? value.get<std::string>() : value.dump();
        pos = close + 2;
    }
    return out + tmpl.substr(pos);
}

// The JSON of a JsonBuffer argument, from the argument's bytes.
json json_argument(const std::string& bytes) { return parse_json(Reader{bytes}.string()); }

json optional_context(const std::string& bytes) {
    Reader r{bytes};
    return r.present() ? parse_json(r.string()) : json::object();
}

RustBuffer json_result(const json& value) {
    Writer w;
    w.string(value.dump());
    return make_buffer(w.bytes);
}

// ---- Futures: the work runs on a thread of this library ----

typedef void (*ContinuationCallback)(uint64_t data, int8_t poll_result);

struct Future {
    std::mutex mutex;
    bool ready = false;
    ContinuationCallback waker = nullptr;
    uint64_t waker_data = 0;
    RustBuffer buffer{0, 0, nullptr};
    int8_t byte = 0;
    void* pointer = nullptr;
    std::function<void(void*)> drop_pointer;
    RustCallStatus status{0, {0, 0, nullptr}};

    ~Future() {
        if (buffer.data) free_buffer(buffer);
        if (status.error_buf.data) free_buffer(status.error_buf);
        if (pointer && drop_pointer) drop_pointer(pointer);
    }
};

using FutureRef = std::shared_ptr<Future>;

// Starts work on its own thread; work fills the result, or throws into the status.
uint64_t spawn(std::function<void(Future&)> work) {
    auto future = std::make_shared<Future>();
    std::thread([future, work = std::move(work)]() mutable {
        RustCallStatus status{0, {0, 0, nullptr}};
        with_status<int>(&status, [&] { work(*future); return 0; });
        work = nullptr;  // releases what the work holds before the caller hears of the result
        ContinuationCallback waker;
        uint64_t data;
        {
            std::lock_guard<std::mutex> lock(future->mutex);
            future->status = status;
            future->ready = true;
            waker = future->waker;
            data = future->waker_data;
            future->waker = nullptr;
        }
        if (waker) waker(data, 0);
    }).detach();
    return reinterpret_cast<uint64_t>(new FutureRef(future));
}

Future& future_of(uint64_t handle) { return **reinterpret_cast<FutureRef*>(handle); }

void poll_future(uint64_t handle, ContinuationCallback callback, uint64_t data) {
    Future& future = future_of(handle);
    {
        std::lock_guard<std::mutex> lock(future.mutex);
        if (!future.ready) {
            future.waker = callback;
            future.waker_data = data;
            return;
        }
    }
    callback(data, 0);
}

// Hands the error of a finished future to the caller's status; true when there was none.
bool complete_future(Future& future, RustCallStatus* status) {
    std::lock_guard<std::mutex> lock(future.mutex);
    if (future.status.code == 0) return true;
    *status = future.status;
    future.status.error_buf = {0, 0, nullptr};
    return false;
}

void free_future(uint64_t handle) {
    FutureRef* ref = reinterpret_cast<FutureRef*>(handle);
    {
        std::lock_guard<std::mutex> lock((*ref)->mutex);
        (*ref)->waker = nullptr;
    }
    delete ref;
}

// ---- Engines and decisions: opaque pointers with a count of references ----

struct Engine {
    std::atomic<long> refs{1};
    bool has_loader = false, has_custom_node = false;
    uint64_t loader = 0, custom_node = 0;

    ~Engine() {
        if (has_loader) loader_vtable.free(loader);
        if (has_custom_node) custom_node_vtable.free(custom_node);
    }
};

template <class T>
T* retain(T* object) {
    object->refs++;
    return object;
}

template <class T>
void release(T* object) {
    if (--object->refs == 0) delete object;
}

struct Decision {
    std::atomic<long> refs{1};
    Engine* engine;
    json content;

    ~Decision() { release(engine); }
};

// Holds the reference that a method call was handed, until the call or its future ends.
template <class T>
std::shared_ptr<T> hold(void* ptr) { return std::shared_ptr<T>(static_cast<T*>(ptr), release<T>); }

// ---- Calls into the caller's callbacks ----

struct Waiter {
    std::mutex mutex;
    std::condition_variable done_changed;
    bool done = false;
    ForeignFutureResult result;
};

void on_complete(uint64_t callback_data, ForeignFutureResult result) {
    Waiter* waiter = reinterpret_cast<Waiter*>(callback_data);
    std::lock_guard<std::mutex> lock(waiter->mutex);
    waiter->result = result;
    waiter->done = true;
    waiter->done_changed.notify_one();
}

// Calls a method with its arguments, waits for complete, frees the foreign future and returns the
// status; returned receives the bytes of the returned buffer.
RustCallStatus call_back(const CallbackVTable& vtable, uint64_t handle, const std::string& args, std::string& returned) {
    Waiter waiter;
    ForeignFuture future{0, nullptr};
    vtable.method(handle, make_buffer(args), on_complete, reinterpret_cast<uint64_t>(&waiter), &future);
    {
        std::unique_lock<std::mutex> lock(waiter.mutex);
        waiter.done_changed.wait(lock, [&] { return waiter.done; });
    }
    if (waiter.result.return_value.data) returned = take_bytes(waiter.result.return_value);
    if (future.free) future.free(future.handle);
    return waiter.result.call_status;
}

std::string error_text(const RustCallStatus& status) {
    return status.error_buf.data ? take_bytes(status.error_buf) : "unknown error";
}

json load(const Engine& engine, const std::string& key) {
    if (!engine.has_loader) throw ZenError{LoaderKeyNotFound, {key}};
    Writer args;
    args.string(key);
    std::string returned;
    RustCallStatus status = call_back(loader_vtable, engine.loader, args.bytes, returned);
    if (status.code == 1) {
        Reader r{take_bytes(status.error_buf)};
        ZenError error{static_cast<int32_t>(r.number(4)), {}};
        while (r.pos < r.bytes.size()) error.fields.push_back(r.string());
        throw error;
    }
    if (status.code != 0) throw ZenError{LoaderInternalException, {key, error_text(status)}};
    Reader r{returned};
    if (!r.present()) throw ZenError{LoaderKeyNotFound, {key}};
    return parse_json(r.string());
}

const json& field(const json& object, const char* key) {
    static const json none;
    return object.is_object() && object.contains(key) ? object.at(key) : none;
}

std::string text(const json& object, const char* key) {
    const json& value = field(object, key);
    return value.is_string() ? value.get<std::string>() : "";
}

// Hands a custom node to the engine's ZenCustomNodeCallback; returns its output.
json custom_node(const Engine& engine, const json& node, const json& input, json& trace_data) {
    if (!engine.has_custom_node) throw evaluation_error("no custom node handler for node '" + text(node, "name") + "'");
    const json& content = field(node, "content");
    Writer args;
    args.string(input.dump());
    args.string(text(node, "id"));
    args.string(text(node, "name"));
    args.string(text(content, "kind"));
    args.string(field(content, "config").dump());
    std::string returned;
    RustCallStatus status = call_back(custom_node_vtable, engine.custom_node, args.bytes, returned);
    if (status.code != 0) throw evaluation_error("custom node '" + text(node, "name") + "' failed: " + error_text(status));
    Reader r{returned};
    json output = parse_json(r.string());
    if (r.present()) trace_data = parse_json(r.string());
    return output;
}

// ---- Decision graphs ----

struct Options {
    int max_depth = 5;
    bool trace = false;
};

Options read_options(const std::string& bytes) {
    Reader r{bytes};
    Options options;
    if (r.present()) options.max_depth = static_cast<int>(r.number(1));
    if (r.present()) options.trace = r.number(1) != 0;
    return options;
}

struct NodeTrace {
    std::string id, name, input, output, performance;
    json trace_data;
};

std::string milliseconds_since(std::chrono::steady_clock::time_point start) {
    double ms = std::chrono::duration<double, std::milli>(std::chrono::steady_clock::now() - start).count();
    char text[32];
    std::snprintf(text, sizeof text, "%.1fms", ms);
    return text;
}

ZenError validation_error(const std::string& message) { return {ValidationException, {message}}; }

// Checks that there is one inputNode, that edges name known nodes and form no cycle; returns the
// input node's id.
std::string validate_graph(const json& content) {
    std::map<std::string, std::vector<std::string>> targets;
    std::string input;
    int inputs = 0;
    for (const auto& node : field(content, "nodes")) {
        targets[text(node, "id")];
        if (text(node, "type") == "inputNode") {
            input = text(node, "id");
            inputs++;
        }
    }
    if (inputs != 1) throw validation_error("expected one inputNode, found " + std::to_string(inputs));
    for (const auto& edge : field(content, "edges")) {
        for (const char* end : {"sourceId", "targetId"}) {
            if (!targets.count(text(edge, end)))
                throw validation_error("edge '" + text(edge, "id") + "' names unknown node '" + text(edge, end) + "'");
        }
        targets[text(edge, "sourceId")].push_back(text(edge, "targetId"));
    }
    std::map<std::string, int> state;  // 1 while visiting, 2 when done
    std::function<void(const std::string&)> visit = [&](const std::string& id) {
        if (state[id] == 1) throw validation_error("edges form a cycle through node '" + id + "'");
        if (state[id] == 2) return;
        state[id] = 1;
        for (const auto& target : targets[id]) visit(target);
        state[id] = 2;
    };
    for (const auto& entry : targets) visit(entry.first);
    return input;
}

// Runs the nodes in edge order from the input node; the result is the output node's output.
json run_decision(const Engine& engine, const json& content, const json& context, const Options& options, int depth,
                  std::vector<NodeTrace>* traces) {
    std::string input_id = validate_graph(content);
    const json& edges = field(content, "edges");
    std::map<std::string, const json*> nodes;
    for (const auto& node : field(content, "nodes")) nodes[text(node, "id")] = &node;
    // Counts, for each node reached from the input node, the sources it waits for.
    std::map<std::string, int> waiting;
    std::vector<std::string> reached{input_id};
    for (size_t i = 0; i < reached.size(); i++) {
        for (const auto& edge : edges) {
            if (text(edge, "sourceId") != reached[i]) continue;
            std::string target = text(edge, "targetId");
            if (waiting[target]++ == 0) reached.push_back(target);
        }
    }
    std::deque<std::string> ready{input_id};
    std::map<std::string, json> outputs;
    json seen = json::object(), result;
    bool with_nodes = nodes_in_context;
    while (!ready.empty()) {
        std::string id = ready.front();
        ready.pop_front();
        const json& node = *nodes[id];
        const json& node_content = field(node, "content");
        std::string type = text(node, "type");
        json input = id == input_id ? context : json();
        for (const auto& edge : edges) {
            if (text(edge, "targetId") != id || !outputs.count(text(edge, "sourceId"))) continue;
            const json& source = outputs[text(edge, "sourceId")];
            if (input.is_object() && source.is_object()) input.update(source);
            else input = source;
        }
        auto start = std::chrono::steady_clock::now();
        json output, trace_data;
        if (type == "inputNode") {
            output = context;
        } else if (type == "outputNode") {
            output = result = input;
        } else if (type == "expressionNode") {
            json scope = input.is_object() ? input : json::object();
            if (with_nodes) scope["$nodes"] = seen;
            output = json::object();
            for (const auto& expression : field(node_content, "expressions"))
                output[text(expression, "key")] = evaluate(text(expression, "value"), scope);
        } else if (type == "customNode") {
            output = custom_node(engine, node, input, trace_data);
        } else if (type == "decisionNode") {
            if (depth + 1 > options.max_depth)
                throw evaluation_error("decision depth " + std::to_string(depth + 1) + " exceeds maxDepth " +
                                       std::to_string(options.max_depth));
            output = run_decision(engine, load(engine, text(node_content, "key")), input, options, depth + 1, nullptr);
        } else {
            throw evaluation_error("unknown node type '" + type + "'");
        }
        outputs[id] = output;
        seen[text(node, "name")] = output;
        if (traces)
            traces->push_back({id, text(node, "name"), input.dump(), output.dump(), milliseconds_since(start), trace_data});
        for (const auto& edge : edges) {
            if (text(edge, "sourceId") == id && --waiting[text(edge, "targetId")] == 0)
                ready.push_back(text(edge, "targetId"));
        }
    }
    return result;
}

// Evaluates a decision into a serialized ZenEngineResponse.
RustBuffer respond(const Engine& engine, const json& content, const std::string& context, const std::string& options_bytes) {
    auto start = std::chrono::steady_clock::now();
    Options options = read_options(options_bytes);
    std::vector<NodeTrace> traces;
    json result = run_decision(engine, content, json_argument(context), options, 0,
                               options.trace ? &traces : nullptr);
    Writer w;
    w.string(milliseconds_since(start));
    w.string(result.dump());
    w.number(options.trace, 1);
    if (options.trace) {
        w.number(traces.size(), 4);
        for (size_t order = 0; order < traces.size(); order++) {
            const NodeTrace& t = traces[order];
            // The map's key is the node id; the ZenEngineTrace record then starts with the id again.
            for (const auto& value : {t.id, t.id, t.name, t.input, t.output}) w.string(value);
            w.number(1, 1);
            w.string(t.performance);
            w.number(!t.trace_data.is_null(), 1);
            if (!t.trace_data.is_null()) w.string(t.trace_data.dump());
            w.number(order, 4);
        }
    }
    return make_buffer(w.bytes);
}

}  // namespace

// ---- The exported C interface ----

extern "C" {

uint32_t ffi_zen_uniffi_uniffi_contract_version() { return 29; }

#define CHECKSUM(name, value) \
    uint16_t uniffi_zen_uniffi_checksum_##name() { return value; }
CHECKSUM(func_evaluate_expression, 35425)
CHECKSUM(func_evaluate_expression_sync, 1201)
CHECKSUM(func_evaluate_unary_expression, 8033)
CHECKSUM(func_evaluate_unary_expression_sync, 17146)
CHECKSUM(func_override_config, 10824)
CHECKSUM(func_render_template, 10433)
CHECKSUM(func_render_template_sync, 50807)
CHECKSUM(method_zendecision_evaluate, 48259)
CHECKSUM(method_zendecision_validate, 18546)
CHECKSUM(method_zenengine_create_decision, 62504)
CHECKSUM(method_zenengine_evaluate, 59161)
CHECKSUM(method_zenengine_get_decision, 30326)
CHECKSUM(constructor_zenengine_new, 62598)
CHECKSUM(method_zencustomnodecallback_handle, 54882)
CHECKSUM(method_zendecisionloadercallback_load, 41575)

void uniffi_zen_uniffi_fn_init_callback_vtable_zencustomnodecallback(const CallbackVTable* vtable) {
    custom_node_vtable = *vtable;
}

void uniffi_zen_uniffi_fn_init_callback_vtable_zendecisionloadercallback(const CallbackVTable* vtable) {
    loader_vtable = *vtable;
}

RustBuffer ffi_zen_uniffi_rustbuffer_alloc(uint64_t size, RustCallStatus*) {
    return make_buffer(std::string(size, '\0'));
}

void ffi_zen_uniffi_rustbuffer_free(RustBuffer buf, RustCallStatus*) { free_buffer(buf); }

uint64_t uniffi_zen_uniffi_fn_func_evaluate_expression(RustBuffer expression, RustBuffer context) {
    std::string text = take_bytes(expression), bytes = take_bytes(context);
    return spawn([text, bytes](Future& f) { f.buffer = json_result(evaluate(text, optional_context(bytes))); });
}

RustBuffer uniffi_zen_uniffi_fn_func_evaluate_expression_sync(RustBuffer expression, RustBuffer context,
                                                              RustCallStatus* status) {
    std::string text = take_bytes(expression), bytes = take_bytes(context);
    return with_status<RustBuffer>(status, [&] { return json_result(evaluate(text, optional_context(bytes))); });
}

uint64_t uniffi_zen_uniffi_fn_func_evaluate_unary_expression(RustBuffer expression, RustBuffer context) {
    std::string text = take_bytes(expression), bytes = take_bytes(context);
    return spawn([text, bytes](Future& f) { f.byte = evaluate_unary(text, json_argument(bytes)); });
}

int8_t uniffi_zen_uniffi_fn_func_evaluate_unary_expression_sync(RustBuffer expression, RustBuffer context,
                                                                RustCallStatus* status) {
    std::string text = take_bytes(expression), bytes = take_bytes(context);
    return with_status<int8_t>(status, [&] { return evaluate_unary(text, json_argument(bytes)); });
}

uint64_t uniffi_zen_uniffi_fn_func_render_template(RustBuffer tmpl, RustBuffer context) {
    std::string text = take_bytes(tmpl), bytes = take_bytes(context);
    return spawn([text, bytes](Future& f) { f.buffer = json_result(render(text, json_argument(bytes))); });
}

RustBuffer uniffi_zen_uniffi_fn_func_render_template_sync(RustBuffer tmpl, RustBuffer context, RustCallStatus* status) {
    std::string text = take_bytes(tmpl), bytes = take_bytes(context);
    return with_status<RustBuffer>(status, [&] { return json_result(render(text, json_argument(bytes))); });
}

void uniffi_zen_uniffi_fn_func_override_config(RustBuffer config, RustCallStatus* status) {
    with_status<int>(status, [&] {
        Reader r{take_bytes(config)};
        nodes_in_context = r.present() && r.number(1) != 0;
        return 0;
    });
}

void ffi_zen_uniffi_rust_future_poll_rust_buffer(uint64_t handle, ContinuationCallback callback, uint64_t data) {
    poll_future(handle, callback, data);
}

RustBuffer ffi_zen_uniffi_rust_future_complete_rust_buffer(uint64_t handle, RustCallStatus* status) {
    Future& future = future_of(handle);
    RustBuffer result{0, 0, nullptr};
    if (complete_future(future, status)) std::swap(result, future.buffer);
    return result;
}

void ffi_zen_uniffi_rust_future_free_rust_buffer(uint64_t handle) { free_future(handle); }

void ffi_zen_uniffi_rust_future_poll_i8(uint64_t handle, ContinuationCallback callback, uint64_t data) {
    poll_future(handle, callback, data);
}

int8_t ffi_zen_uniffi_rust_future_complete_i8(uint64_t handle, RustCallStatus* status) {
    Future& future = future_of(handle);
    return complete_future(future, status) ? future.byte : 0;
}

void ffi_zen_uniffi_rust_future_free_i8(uint64_t handle) { free_future(handle); }

void ffi_zen_uniffi_rust_future_poll_pointer(uint64_t handle, ContinuationCallback callback, uint64_t data) {
    poll_future(handle, callback, data);
}

void* ffi_zen_uniffi_rust_future_complete_pointer(uint64_t handle, RustCallStatus* status) {
    Future& future = future_of(handle);
    void* result = nullptr;
    if (complete_future(future, status)) std::swap(result, future.pointer);
    return result;
}

void ffi_zen_uniffi_rust_future_free_pointer(uint64_t handle) { free_future(handle); }

void* uniffi_zen_uniffi_fn_constructor_zenengine_new(RustBuffer loader, RustBuffer custom_node, RustCallStatus* status) {
    return with_status<void*>(status, [&] {
        Reader l{take_bytes(loader)}, c{take_bytes(custom_node)};
        Engine* engine = new Engine;
        if ((engine->has_loader = l.present())) engine->loader = l.number(8);
        if ((engine->has_custom_node = c.present())) engine->custom_node = c.number(8);
        return engine;
    });
}

void* uniffi_zen_uniffi_fn_clone_zenengine(void* ptr, RustCallStatus*) { return retain(static_cast<Engine*>(ptr)); }

void uniffi_zen_uniffi_fn_free_zenengine(void* ptr, RustCallStatus*) { release(static_cast<Engine*>(ptr)); }

void* uniffi_zen_uniffi_fn_method_zenengine_create_decision(void* ptr, RustBuffer content, RustCallStatus* status) {
    auto engine = hold<Engine>(ptr);
    std::string bytes = take_bytes(content);
    return with_status<void*>(status, [&] {
        json parsed = json_argument(bytes);
        return new Decision{{1}, retain(engine.get()), parsed};
    });
}

uint64_t uniffi_zen_uniffi_fn_method_zenengine_evaluate(void* ptr, RustBuffer key, RustBuffer context, RustBuffer options) {
    auto engine = hold<Engine>(ptr);
    std::string name = take_bytes(key), bytes = take_bytes(context), options_bytes = take_bytes(options);
    return spawn([engine, name, bytes, options_bytes](Future& f) {
        f.buffer = respond(*engine, load(*engine, name), bytes, options_bytes);
    });
}

uint64_t uniffi_zen_uniffi_fn_method_zenengine_get_decision(void* ptr, RustBuffer key) {
    auto engine = hold<Engine>(ptr);
    std::string name = take_bytes(key);
    return spawn([engine, name](Future& f) {
        json content = load(*engine, name);
        f.pointer = new Decision{{1}, retain(engine.get()), content};
        f.drop_pointer = [](void* decision) { release(static_cast<Decision*>(decision)); };
    });
}

void* uniffi_zen_uniffi_fn_clone_zendecision(void* ptr, RustCallStatus*) { return retain(static_cast<Decision*>(ptr)); }

void uniffi_zen_uniffi_fn_free_zendecision(void* ptr, RustCallStatus*) { release(static_cast<Decision*>(ptr)); }

uint64_t uniffi_zen_uniffi_fn_method_zendecision_evaluate(void* ptr, RustBuffer context, RustBuffer options) {
    auto decision = hold<Decision>(ptr);
    std::string bytes = take_bytes(context), options_bytes = take_bytes(options);
    return spawn([decision, bytes, options_bytes](Future& f) {
        f.buffer = respond(*decision->engine, decision->content, bytes, options_bytes);
    });
}

void uniffi_zen_uniffi_fn_method_zendecision_validate(void* ptr, RustCallStatus* status) {
    auto decision = hold<Decision>(ptr);
    with_status<int>(status, [&] {
        validate_graph(decision->content);
        return 0;
    });
}

}  // extern "C"
