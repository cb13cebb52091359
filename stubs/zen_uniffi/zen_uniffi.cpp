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
#include <cstdlib>
#include <cstring>
#include <functional>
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
            while (i < src.size() && (std::isdigit(static_cast<unsigned char>(src[i])) || src[i] == '.')) i++;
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
    for (const auto& raw : parts) {
        std::string part = trim(raw);
        if (part.empty()) throw evaluation_error("empty test in '" + expression + "'");
        if (std::string("=!<>").find(part[0]) != std::string::npos) {
            if (evaluate("$ " + part, context) == json(true)) return true;
            continue;
        }
        json value = evaluate(part, context);
        if (value.is_boolean() ? value.get<bool>() : value == evaluate("$", context)) return true;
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

std::string json_argument(RustBuffer buf) { return Reader{take_bytes(buf)}.string(); }

json optional_context(RustBuffer buf) {
    Reader r{take_bytes(buf)};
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
    std::thread([future, work = std::move(work)] {
        RustCallStatus status{0, {0, 0, nullptr}};
        with_status<int>(&status, [&] { work(*future); return 0; });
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
    std::string text = take_bytes(expression);
    return spawn([text, context](Future& f) { f.buffer = json_result(evaluate(text, optional_context(context))); });
}

RustBuffer uniffi_zen_uniffi_fn_func_evaluate_expression_sync(RustBuffer expression, RustBuffer context,
                                                              RustCallStatus* status) {
    std::string text = take_bytes(expression);
    return with_status<RustBuffer>(status, [&] { return json_result(evaluate(text, optional_context(context))); });
}

uint64_t uniffi_zen_uniffi_fn_func_evaluate_unary_expression(RustBuffer expression, RustBuffer context) {
    std::string text = take_bytes(expression);
    return spawn([text, context](Future& f) { f.byte = evaluate_unary(text, parse_json(json_argument(context))); });
}

int8_t uniffi_zen_uniffi_fn_func_evaluate_unary_expression_sync(RustBuffer expression, RustBuffer context,
                                                                RustCallStatus* status) {
    std::string text = take_bytes(expression);
    return with_status<int8_t>(status, [&] { return evaluate_unary(text, parse_json(json_argument(context))); });
}

uint64_t uniffi_zen_uniffi_fn_func_render_template(RustBuffer tmpl, RustBuffer context) {
    std::string text = take_bytes(tmpl);
    return spawn([text, context](Future& f) { f.buffer = json_result(render(text, parse_json(json_argument(context)))); });
}

RustBuffer uniffi_zen_uniffi_fn_func_render_template_sync(RustBuffer tmpl, RustBuffer context, RustCallStatus* status) {
    std::string text = take_bytes(tmpl);
    return with_status<RustBuffer>(status, [&] { return json_result(render(text, parse_json(json_argument(context)))); });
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

}  // extern "C"
