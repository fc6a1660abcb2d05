// Stand-in for the native MDD library that interfaces.mdd.wrappers.jmdd wraps: the JNI
// natives of jmdd and jmddManager over BuDDy. Each multi-valued variable is one BuDDy
// finite domain; an MDD is a BDD over their bits, and only valid values (0 .. n-1) count.
// BuDDy is not thread-safe, so what the finalizer thread releases waits in a queue until
// the next native call that makes an MDD.
#include <algorithm>
#include <bdd.h>
#include <fdd.h>
#include <functional>
#include <map>
#include <mutex>
#include <set>
#include <string>
#include <vector>
#include "interfaces_mdd_wrappers_jmdd_jmdd.h"
#include "interfaces_mdd_wrappers_jmdd_jmddManager.h"

using std::vector;

struct Mgr { int refs = 1; vector<int> dom; bdd valid = bddtrue; };  // dom[id]: the variable's domain
struct Mdd { Mgr* m; bdd f; };

static std::mutex lock;
static vector<Mdd*> deadMdds;
static vector<Mgr*> deadMgrs;

static void unref(Mgr* m) { if (--m->refs == 0) delete m; }
static void release(Mdd* d) { Mgr* m = d->m; delete d; unref(m); }

// Queues what the finalizer thread releases, for drain() to release.
template <class T> static void later(T* p, vector<T*>& queue)
{
  std::lock_guard<std::mutex> g(lock);
  queue.push_back(p);
}

static void drain()
{
  std::lock_guard<std::mutex> g(lock);
  for (Mdd* d : deadMdds) release(d);
  for (Mgr* m : deadMgrs) unref(m);
  deadMdds.clear();
  deadMgrs.clear();
}

#define PKG "interfaces/mdd/wrappers/jmdd/"
static jfieldID field(JNIEnv* e, const char* cls, const char* name) { return e->GetFieldID(e->FindClass(cls), name, "J"); }
static Mgr* M(JNIEnv* e, jobject o) { return (Mgr*) e->GetLongField(o, field(e, PKG "jmddManager", "jmddManager_mem")); }
static void setM(JNIEnv* e, jobject o, Mgr* m) { e->SetLongField(o, field(e, PKG "jmddManager", "jmddManager_mem"), (jlong) m); }
static Mdd* D(JNIEnv* e, jobject o) { return (Mdd*) e->GetLongField(o, field(e, PKG "jmdd", "jmdd")); }
static void setD(JNIEnv* e, jobject o, Mdd* d) { e->SetLongField(o, field(e, PKG "jmdd", "jmdd"), (jlong) d); }
static bdd F(JNIEnv* e, jobject o) { return D(e, o)->f; }
static bdd ph(JNIEnv* e, jobject o, jboolean phase) { return phase ? F(e, o) : !F(e, o); }
static jboolean none(const bdd& f) { return f == bddfalse; }

static jobject wrap(JNIEnv* e, Mgr* m, const bdd& f)
{
  drain();
  jclass c = e->FindClass(PKG "jmdd");
  jobject o = e->NewObject(c, e->GetMethodID(c, "<init>", "()V"));
  m->refs++;
  setD(e, o, new Mdd{m, f});
  return o;
}

static int dom(Mgr* m, jint v)
{
  if (v < 0 || v >= (jint) m->dom.size()) throw "no such variable";
  return m->dom[v];
}
static int nv(Mgr* m, jint v) { return fdd_domainsize(dom(m, v)); }

static vector<int> ints(JNIEnv* e, jintArray a)
{
  vector<int> r(a ? e->GetArrayLength(a) : 0);
  if (a) e->GetIntArrayRegion(a, 0, r.size(), r.data());
  return r;
}
static vector<int> bits(int d) { return vector<int>(fdd_vars(d), fdd_vars(d) + fdd_varnum(d)); }

// The valid values of some variables, and the set of their bits.
struct Vars
{
  bdd valid = bddtrue, set = bddtrue;
  Vars(Mgr* m, const vector<int>& ids) { for (int v : ids) { valid &= fdd_domain(dom(m, v)); set &= fdd_ithset(dom(m, v)); } }
};

static jint owner(Mgr* m, int bit)
{
  for (size_t i = 0; i < m->dom.size(); i++)
    for (int b : bits(m->dom[i])) if (b == bit) return i;
  return -1;
}
static jint top(Mgr* m, const bdd& f) { return f == bddtrue || f == bddfalse ? -1 : owner(m, bdd_var(f)); }

static void blocks() { bdd_clrvarblocks(); bdd_varblockall(); }

// Puts each bit of after[x] right behind bit x in the variable order; the rest keep theirs.
static void place(const std::map<int, vector<int>>& after)
{
  std::set<int> moved;
  for (auto& a : after) moved.insert(a.second.begin(), a.second.end());
  vector<int> order;
  for (int l = 0; l < bdd_varnum(); l++) {
    int x = bdd_level2var(l);
    if (moved.count(x)) continue;
    order.push_back(x);
    auto a = after.find(x);
    if (a != after.end()) order.insert(order.end(), a->second.begin(), a->second.end());
  }
  bdd_clrvarblocks();
  bdd_setvarorder(order.data());
  blocks();
}

static void sameLength(JNIEnv* e, jobjectArray names, size_t n)
{
  if (names && (size_t) e->GetArrayLength(names) != n) throw "arrays of different lengths";
}

static jint create(Mgr* m, vector<int> n, const vector<int>& strides)
{
  if (!strides.empty() && strides.size() != n.size()) throw "arrays of different lengths";
  auto group = [&](size_t i) { return strides.empty() || strides[i] < 1 ? 1 : strides[i]; };
  for (size_t i = 0; i < n.size(); i += group(i))
    if (i + group(i) > n.size()) throw "a stride runs past the last variable";
  for (int x : n) if (x < 1) throw "a variable needs at least one value";
  jint first = m->dom.size();
  for (size_t i = 0; i < n.size(); i += group(i)) {
    int d = fdd_extdomain(&n[i], group(i));
    for (int j = 0; j < group(i); j++) { m->dom.push_back(d + j); m->valid &= fdd_domain(d + j); }
  }
  blocks();
  return first;
}

static jint create(JNIEnv* e, Mgr* m, jintArray values, jobjectArray names, jintArray strides)
{
  vector<int> n = ints(e, values);
  sameLength(e, names, n.size());
  return create(m, n, ints(e, strides));
}

static Mgr* start(JNIEnv* e, jobject s)
{
  if (!bdd_isrunning()) {
    bdd_init(1 << 20, 1 << 16);
    bdd_gbc_hook(NULL);
  }
  Mgr* m = new Mgr;
  setM(e, s, m);
  return m;
}

// The OR, over the valid values x of the variables, of the x where holds(x, nvals of the first).
static jobject rel(JNIEnv* e, jobject s, vector<int> ids, std::function<bool(const int*, int)> holds)
{
  Mgr* m = M(e, s);
  int x[3];
  bdd r = bddfalse;
  std::function<void(size_t, bdd)> each = [&](size_t i, bdd cube) {
    if (i == ids.size()) { if (holds(x, nv(m, ids[0]))) r |= cube; return; }
    int d = dom(m, ids[i]);
    for (x[i] = 0; x[i] < fdd_domainsize(d); x[i]++) each(i + 1, cube & fdd_ithvar(d, x[i]));
  };
  each(0, bddtrue);
  return wrap(e, m, r);
}
static int md(int a, int n) { return (a % n + n) % n; }

// A native's body runs in a lambda, so that a bad argument becomes IllegalArgumentException.
#define NAT(T, C, N, ...) extern "C" JNIEXPORT T JNICALL Java_interfaces_mdd_wrappers_jmdd_##C##_##N(JNIEnv* e, __VA_ARGS__) \
  { using Ret = T; try { return [&]() -> Ret {
#define END }(); } catch (const char* why) { e->ThrowNew(e->FindClass("java/lang/IllegalArgumentException"), why); return Ret(); } }

#define R_C(N, EXPR) NAT(jobject, jmddManager, N, jobject s, jint a, jint c) \
  return rel(e, s, {a}, [=](const int* x, int n) { return EXPR; }); END
#define R_2(N, EXPR) NAT(jobject, jmddManager, N, jobject s, jint a, jint b) \
  return rel(e, s, {a, b}, [=](const int* x, int n) { return EXPR; }); END
#define R_2C(N, EXPR) NAT(jobject, jmddManager, N, jobject s, jint a, jint b, jint c) \
  return rel(e, s, {a, b}, [=](const int* x, int n) { return EXPR; }); END
#define R_3(N, EXPR) NAT(jobject, jmddManager, N, jobject s, jint a, jint b, jint c) \
  return rel(e, s, {a, b, c}, [=](const int* x, int n) { return EXPR; }); END
#define FAMILY(R, OP) \
  R_C(jmdd_1##R##_1c, x[0] OP c) \
  R_2(jmdd_1##R##_1s, x[0] OP x[1]) \
  R_2(jmdd_1##R, x[0] OP x[1]) \
  R_2C(jmdd_1##R##_1plus_1c, x[0] OP x[1] + c) \
  R_2C(jmdd_1##R##_1plus_1c_1mod, (x[0] OP md(x[1] + c, n))) \
  R_2C(jmdd_1##R##_1minus_1c_1mod, (x[0] OP md(x[1] - c, n))) \
  R_3(jmdd_1##R##_1plus, x[0] OP x[1] + x[2]) \
  R_3(jmdd_1##R##_1minus, x[0] OP x[1] - x[2])

FAMILY(eq, ==) FAMILY(neq, !=) FAMILY(leq, <=) FAMILY(lt, <) FAMILY(geq, >=) FAMILY(gt, >)
R_C(build_1leq_1c, x[0] <= c) R_C(build_1lt_1c, x[0] < c) R_C(build_1geq_1c, x[0] >= c) R_C(build_1gt_1c, x[0] > c)
R_3(jmdd_1add_1s, x[0] == x[1] + x[2])
R_3(jmdd_1mod, x[2] != 0 && x[0] == x[1] % x[2])

// The manager.

NAT(void, jmddManager, jmdd_1manager_1init__, jobject s) start(e, s); END
NAT(void, jmddManager, jmdd_1manager_1init___3I_3Ljava_lang_String_2_3I, jobject s, jintArray v, jobjectArray n, jintArray k)
  create(e, start(e, s), v, n, k); END
NAT(jint, jmddManager, jmdd_1create_1variables, jobject s, jintArray v, jobjectArray n, jintArray k)
  return create(e, M(e, s), v, n, k); END

NAT(jint, jmddManager, jmdd_1create_1variables_1after, jobject s, jint v, jintArray values, jobjectArray n, jintArray k)
  Mgr* m = M(e, s);
  vector<int> own = bits(dom(m, v)), added;
  auto byLevel = [](int x, int y) { return bdd_var2level(x) < bdd_var2level(y); };
  jint first = create(e, m, values, n, k);
  for (size_t i = first; i < m->dom.size(); i++) for (int b : bits(m->dom[i])) added.push_back(b);
  std::sort(added.begin(), added.end(), byLevel);
  place({{*std::max_element(own.begin(), own.end(), byLevel), added}});
  return first;
END

NAT(jint, jmddManager, jmdd_1create_1variables_1interleaved, jobject s, jint v, jint count, jobjectArray n)
  Mgr* m = M(e, s);
  vector<int> own = bits(dom(m, v));
  sameLength(e, n, count);
  jint first = create(m, vector<int>(std::max(count, 0), nv(m, v)), {});
  std::map<int, vector<int>> after;
  for (size_t j = 0; j < own.size(); j++)
    for (int i = 0; i < count; i++) after[own[j]].push_back(bits(m->dom[first + i])[j]);
  place(after);
  return first;
END

NAT(void, jmddManager, jmdd_1dynamic_1reordering, jobject s, jstring type, jstring method)
  static const char* names[] = {"none", "win2", "win2ite", "sift", "siftite", "win3", "win3ite", "random"};  // BDD_REORDER_*
  const char* t = e->GetStringUTFChars(type, NULL);
  const char* w = e->GetStringUTFChars(method, NULL);
  std::string how(w);
  int k = std::find(names, names + 8, std::string(t)) - names;
  e->ReleaseStringUTFChars(type, t);
  e->ReleaseStringUTFChars(method, w);
  if (k == 8 || (how != "auto" && how != "once")) throw "unknown reordering";
  if (how == "auto") bdd_autoreorder(k);
  else if (k) bdd_reorder(k);
END

NAT(void, jmddManager, jmdd_1quit, jobject s)
  Mgr* m = M(e, s);
  if (m) { setM(e, s, NULL); later(m, deadMgrs); }
END

NAT(jint, jmddManager, get_1nvals, jobject s, jint v) return nv(M(e, s), v); END
NAT(jobject, jmddManager, jmdd_1one, jobject s) return wrap(e, M(e, s), bddtrue); END
NAT(jobject, jmddManager, jmdd_1zero, jobject s) return wrap(e, M(e, s), bddfalse); END

NAT(jobject, jmddManager, get_1mdd_1literal, jobject s, jint v, jint c)
  Mgr* m = M(e, s);
  if (c < 0 || c >= nv(m, v)) throw "value out of range";
  return wrap(e, m, fdd_ithvar(dom(m, v), c));
END

NAT(jobject, jmddManager, jmdd_1literal, jobject s, jint v, jintArray values)
  Mgr* m = M(e, s);
  bdd r = bddfalse;
  for (int c : ints(e, values)) {
    if (c < 0 || c >= nv(m, v)) throw "value out of range";
    r |= fdd_ithvar(dom(m, v), c);
  }
  return wrap(e, m, r);
END

NAT(jobject, jmddManager, jmdd_1case, jobject s, jint v, jobjectArray children)
  Mgr* m = M(e, s);
  jint n = e->GetArrayLength(children);
  if (n > nv(m, v)) throw "more children than values";
  bdd r = bddfalse;
  for (jint i = 0; i < n; i++) r |= fdd_ithvar(dom(m, v), i) & F(e, e->GetObjectArrayElement(children, i));
  return wrap(e, m, r);
END

// Quantification, substitution, support.

NAT(jobject, jmddManager, jmdd_1smooth, jobject s, jobject f, jintArray ids)
  Mgr* m = M(e, s);
  Vars q(m, ints(e, ids));
  return wrap(e, m, bdd_exist(F(e, f) & q.valid, q.set));
END

NAT(jobject, jmddManager, jmdd_1consensus, jobject s, jobject f, jintArray ids)
  Mgr* m = M(e, s);
  Vars q(m, ints(e, ids));
  return wrap(e, m, bdd_forall(bdd_imp(q.valid, F(e, f)), q.set));
END

NAT(jobject, jmddManager, jmdd_1and_1smooth, jobject s, jobject f1, jobject f2, jintArray ids)
  Mgr* m = M(e, s);
  Vars q(m, ints(e, ids));
  return wrap(e, m, bdd_appex(F(e, f1) & q.valid, F(e, f2), bddop_and, q.set));
END

NAT(jobject, jmddManager, jmdd_1cofactor, jobject s, jobject f, jobject cube)
  return wrap(e, M(e, s), bdd_constrain(F(e, f), F(e, cube)));
END

NAT(jobject, jmddManager, jmdd_1substitute, jobject s, jobject f, jintArray from, jintArray to)
  Mgr* m = M(e, s);
  vector<int> a = ints(e, from), b = ints(e, to);
  if (a.size() != b.size()) throw "arrays of different lengths";
  for (size_t i = 0; i < a.size(); i++) if (nv(m, a[i]) != nv(m, b[i])) throw "variables of different sizes";
  bddPair* p = bdd_newpair();
  for (size_t i = 0; i < a.size(); i++) fdd_setpair(p, dom(m, a[i]), dom(m, b[i]));
  bdd r = bdd_replace(F(e, f), p);
  bdd_freepair(p);
  return wrap(e, m, r);
END

// Keeps, for each assignment of the other variables, the least valid assignment of ids that f allows.
NAT(jobject, jmddManager, jmdd_1cproject, jobject s, jobject f, jintArray ids)
  Mgr* m = M(e, s);
  vector<int> v = ints(e, ids);
  bdd g = F(e, f) & Vars(m, v).valid;
  for (size_t i = 0; i < v.size(); i++) {
    bdd h = bdd_exist(g, Vars(m, vector<int>(v.begin() + i + 1, v.end())).set), taken = bddfalse, keep = bddfalse;
    for (int c = 0; c < nv(m, v[i]); c++) {
      bdd is = fdd_ithvar(dom(m, v[i]), c), here = bdd_restrict(h, is) & !taken;
      keep |= is & here;
      taken |= here;
    }
    g &= keep;
  }
  return wrap(e, m, g);
END

NAT(jintArray, jmddManager, jmdd_1get_1support, jobject s, jobject f)
  Mgr* m = M(e, s);
  int* b;
  int n;
  std::set<int> ids;
  bdd_scanset(bdd_support(F(e, f)), b, n);
  for (int i = 0; i < n; i++) ids.insert(owner(m, b[i]));
  free(b);
  vector<int> r(ids.begin(), ids.end());
  jintArray a = e->NewIntArray(r.size());
  e->SetIntArrayRegion(a, 0, r.size(), r.data());
  return a;
END

NAT(jint, jmddManager, get_1top_1mdd_1id, jobject s, jobject f) return top(M(e, s), F(e, f)); END

NAT(jint, jmddManager, jmdd_1count_1onset, jobject s, jobject f, jintArray ids)
  Vars q(M(e, s), ints(e, ids));
  bdd g = F(e, f) & q.valid;
  return g == bddfalse ? 0 : q.set == bddtrue ? 1 : (jint) bdd_satcountset(g, q.set);
END

// The MDDs.

NAT(jobject, jmdd, jmdd_1and, jclass, jobject f, jobject g, jboolean phase1, jboolean phase2)
  return wrap(e, D(e, f)->m, ph(e, f, phase1) & ph(e, g, phase2)); END
NAT(jobject, jmdd, jmdd_1or, jclass, jobject f, jobject g, jboolean phase1, jboolean phase2)
  return wrap(e, D(e, f)->m, ph(e, f, phase1) | ph(e, g, phase2)); END
NAT(jobject, jmdd, jmdd_1ite, jclass, jobject f, jobject g, jobject h, jboolean phase1, jboolean phase2, jboolean phase3)
  return wrap(e, D(e, f)->m, bdd_ite(ph(e, f, phase1), ph(e, g, phase2), ph(e, h, phase3))); END
NAT(jobject, jmdd, jmdd_1xor, jclass, jobject f, jobject g) return wrap(e, D(e, f)->m, F(e, f) ^ F(e, g)); END
NAT(jobject, jmdd, jmdd_1xnor, jclass, jobject f, jobject g) return wrap(e, D(e, f)->m, bdd_biimp(F(e, f), F(e, g))); END
NAT(jobject, jmdd, jmdd_1not, jobject s) return wrap(e, D(e, s)->m, !F(e, s)); END
NAT(jobject, jmdd, jmdd_1dup, jobject s) return wrap(e, D(e, s)->m, F(e, s)); END
NAT(jobject, jmdd, jmdd_1cofactor_1minterm, jobject s, jobject c) return wrap(e, D(e, s)->m, bdd_restrict(F(e, s), F(e, c))); END

NAT(jboolean, jmdd, jmdd_1equal, jobject s, jobject g) return none((F(e, s) ^ F(e, g)) & D(e, s)->m->valid); END
NAT(jboolean, jmdd, jmdd_1lequal, jobject s, jobject g, jboolean phase1, jboolean phase2)
  return none(ph(e, s, phase1) & !ph(e, g, phase2) & D(e, s)->m->valid); END
NAT(jboolean, jmdd, jmdd_1is_1tautology, jobject s, jboolean phase) return none(!ph(e, s, phase) & D(e, s)->m->valid); END

NAT(jlong, jmdd, jmdd_1get_1manager, jobject s) return (jlong) D(e, s)->m; END
NAT(jint, jmdd, jmdd_1top_1var_1id, jobject s) return top(D(e, s)->m, F(e, s)); END
NAT(jint, jmdd, jmdd_1size, jobject s) return bdd_nodecount(F(e, s)); END

NAT(jint, jmdd, jmdd_1size_1multiple, jclass, jobjectArray a)
  vector<bdd> fs;
  for (jint i = 0; i < e->GetArrayLength(a); i++) fs.push_back(F(e, e->GetObjectArrayElement(a, i)));
  return bdd_anodecount(fs.data(), fs.size());
END

NAT(jobjectArray, jmdd, mdd_1array_1duplicate, jclass, jobjectArray a)
  jint n = e->GetArrayLength(a);
  jobjectArray r = e->NewObjectArray(n, e->FindClass(PKG "jmdd"), NULL);
  for (jint i = 0; i < n; i++) {
    Mdd* d = D(e, e->GetObjectArrayElement(a, i));
    e->SetObjectArrayElement(r, i, wrap(e, d->m, d->f));
  }
  return r;
END

NAT(void, jmdd, jmdd_1free, jobject s)
  Mdd* d = D(e, s);
  if (d) { setD(e, s, NULL); release(d); }
END

NAT(void, jmdd, jmdd_1array_1free, jclass, jobjectArray a)
  for (jint i = 0; i < e->GetArrayLength(a); i++) Java_interfaces_mdd_wrappers_jmdd_jmdd_jmdd_1free(e, e->GetObjectArrayElement(a, i));
END

NAT(void, jmdd, jmdd_1finalize, jobject s)
  Mdd* d = D(e, s);
  if (d) { setD(e, s, NULL); later(d, deadMdds); }
END
