// Stand-in for the app's servers, for tests and the start (not the real ones). One HTTPS server on
// 127.0.0.1:443 (see start.sh) answers:
//  - www.pm-orders.example/api/pma: the order platform's API, in memory, seeded from data.json,
//    answering {code, msg, data} with a Bearer token acting as its user;
//  - www.pm-updates.example, www.app-host.example, www.pmsite.example: the files under site/.
// Payment is a billing stand-in: it records each request and leaves it unpaid; only a test's own
// POST /__stub/pay {out} marks one paid, which credits the balance and the ledger. Tests also use
// POST /__stub/reset (reseed), /__stub/db (merge top-level data) and /__stub/file {path, body}
// (a null body makes the host hang up on that path).
const https = require('https'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const [out, parent] = process.argv.slice(2);
const site = path.join(__dirname, 'site');
let db, files;
function reset() { db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8')); db.tokens = {}; files = {}; }
reset();

const now = () => new Date().toISOString().slice(0, 16).replace('T', ' ');
const r2 = (v) => Math.round(v * 100) / 100;
const nextId = (a) => a.reduce((m, x) => Math.max(m, x.id), 0) + 1;
const ok = (msg, data) => ({ code: 0, msg, data });
const fail = (msg) => ({ code: 1, msg });
const userOf = (id) => db.users.find((u) => u.id === id);
const me = (u) => { const { password, status, ...rest } = u; return rest; };
const claimsOf = (o) => db.claims.filter((c) => c.order_id === o.id);
const sum = (a, f) => r2(a.reduce((s, x) => s + f(x), 0));
const remainAmt = (o) => r2(o.amount - sum(claimsOf(o), (c) => c.paid));
const share = (o, mode) => Math.min(r2(o.amount / mode), remainAmt(o));
const asaleOf = (o, u) => db.aftersales.find((a) => a.order_id === o.id && a.user_id === u.id);
const pubView = (o) => ({ id: o.id, order_no: o.order_no, title: o.title, ord_type: o.ord_type, amount: o.amount,
  status: o.status, desc: o.desc, address_short: o.address_short, measure_at: o.measure_at, pub: o.publisher > 0 });
const ledger = (u, kind, amount, note) => db.ledger.push({ user_id: u.id, kind, amount, note, at: now() });

function hallView(o, u) {
  const mine = claimsOf(o).filter((c) => c.user_id === u.id);
  const remain = remainAmt(o), full = o.status !== 'open' || remain <= 0;
  return { ...pubView(o), mine: mine.length > 0, my_paid: sum(mine, (c) => c.paid), full, remain_amt: remain,
    remain: full ? 0 : Math.ceil(remain / r2(o.amount / 3) - 1e-9), next_fee: share(o, 3), grab_n: claimsOf(o).length };
}

// Recharge requests of every channel; fee is the paycfg percentage of the principal.
function newReq(u, channel, amount) {
  const cfg = db.paycfg || {};
  if (!cfg.fee && cfg.fee !== 0) return [null, fail('自助充值暂未开通，请联系管理员')];
  amount = Number(amount);
  if (!(amount >= 100 && amount <= 20000)) return [null, fail('充值金额限 100~20000 积分')];
  const fee = r2(amount * cfg.fee / 100);
  const req = { id: nextId(db.reqs), out_trade_no: 'R' + Date.now() + db.reqs.length, user_id: u.id, channel,
    principal: amount, fee, amount: r2(amount + fee), status: 'pending', at: now() };
  db.reqs.push(req);
  return [req, null];
}

// Each route: [method, pattern, needs a user, handler(user, body, match, query)].
const routes = [
  ['POST', /^\/login$/, false, (_, b) => {
    const u = db.users.find((x) => x.username === b.username);
    if (!u || u.password !== b.password) return fail('账户或密码错误');
    if (u.status !== 'approved') return { code: 2, msg: '您的入驻申请正在审核中，审核通过后即可登录' };
    const token = crypto.randomBytes(16).toString('hex');
    db.tokens[token] = u.id;
    return { code: 0, msg: '登录成功', token, data: me(u) };
  }],
  ['POST', /^\/register$/, false, (_, b) => {
    if (!b.agree) return fail('请先同意入驻协议');
    if (!b.username || !b.password) return fail('请填写账户和密码');
    if (db.users.some((u) => u.username === b.username)) return fail('该账户名已被占用');
    db.users.push({ id: nextId(db.users), username: b.username, password: b.password, name: b.real_name || '',
      city: b.city || '', phone: b.phone || '', workers: b.workers, skills: b.skills, balance: 0, status: 'pending',
      contract_no: '', applied_at: now() });
    return ok('入驻申请已提交，平台审核通过后即可登录', null);
  }],
  ['GET', /^\/terms$/, false, () => ok('', { content: db.terms })],
  ['GET', /^\/home$/, false, () => ok('', db.home)],
  ['GET', /^\/ticker$/, false, () => ok('', db.ticker)],
  ['GET', /^\/ordersPub$/, false, () => ok('', db.orders.slice().reverse().map(pubView))],
  ['GET', /^\/paycfg$/, false, () => ok('', db.paycfg || {})],
  ['GET', /^\/me$/, true, (u) => ok('', me(u))],
  ['GET', /^\/orders$/, true, (u) => ok('', db.orders.slice().reverse().map((o) => hallView(o, u)))],
  ['POST', /^\/orders\/(\d+)\/claim$/, true, (u, b, m) => {
    const o = db.orders.find((x) => x.id === +m[1]), mode = +b.mode;
    if (!o) return fail('订单不存在');
    if (![1, 2, 3].includes(mode)) return fail('抢单档位无效');
    if (hallView(o, u).full) return fail('该订单已抢购完毕');
    const pay = share(o, mode);
    if (u.balance < pay) return fail(`积分不足：本次需扣 ${pay} 积分，当前余额 ${u.balance} 积分，请先充值`);
    u.balance = r2(u.balance - pay);
    db.claims.push({ id: nextId(db.claims), order_id: o.id, user_id: u.id, paid: pay, mode, at: now() });
    ledger(u, 'claim', pay, '抢单 ' + o.order_no);
    if (remainAmt(o) <= 0) o.status = 'claimed';
    return ok(`抢单成功，已扣 ${pay} 积分，联系方式见「我的订单」`, { balance: u.balance });
  }],
  ['POST', /^\/redeem$/, true, (u, b) => {
    const c = db.codes.find((x) => x.code.toLowerCase() === String(b.code || '').trim().toLowerCase());
    if (!c) return fail('兑换码无效');
    if (c.used_by) return fail('该兑换码已被使用');
    c.used_by = u.id;
    u.balance = r2(u.balance + c.amount);
    ledger(u, 'recharge', c.amount, '兑换码 ' + c.code);
    return ok(`兑换成功，到账 ${c.amount} 积分`, { balance: u.balance });
  }],
  ['GET', /^\/mine$/, true, (u) => ok('', db.orders.filter((o) => claimsOf(o).some((c) => c.user_id === u.id)).reverse().map((o) => {
    const mine = claimsOf(o).filter((c) => c.user_id === u.id), a = asaleOf(o, u);
    return { ...pubView(o), my_paid: sum(mine, (c) => c.paid), contact: o.contact, phone: o.phone, address: o.address,
      at: mine[mine.length - 1].at, asale: a ? { status: a.status, refund: a.status === 'approved' ? a.amount : 0, note: a.note } : null };
  }))],
  ['POST', /^\/orders\/(\d+)\/aftersale$/, true, (u, b, m) => {
    const o = db.orders.find((x) => x.id === +m[1]);
    const mine = o ? claimsOf(o).filter((c) => c.user_id === u.id) : [];
    if (!mine.length) return fail('您没有抢过该订单');
    if (asaleOf(o, u)) return fail('该订单已申请过售后');
    const reason = String(b.reason || '').trim();
    if (reason.length < 5) return fail('售后原因至少5个字');
    db.aftersales.push({ id: nextId(db.aftersales), order_id: o.id, user_id: u.id, amount: sum(mine, (c) => c.paid),
      reason, status: 'pending', note: '', at: now() });
    return ok('售后申请已提交，等待发布方审核', null);
  }],
  ['GET', /^\/myPubs$/, true, (u) => ok('', db.orders.filter((o) => o.publisher === u.id).reverse().map((o) => {
    const paid = sum(claimsOf(o), (c) => c.paid);
    const refunded = sum(db.aftersales.filter((a) => a.order_id === o.id && a.status === 'approved'), (a) => a.amount);
    return { ...pubView(o), paid, due: r2(paid - refunded), grab_n: claimsOf(o).length, created_at: o.created_at };
  }))],
  ['GET', /^\/aftersales$/, true, (u) => ok('', db.aftersales.filter((a) => db.orders.find((o) => o.id === a.order_id).publisher === u.id)
    .map((a) => ({ ...a, order_no: db.orders.find((o) => o.id === a.order_id).order_no })))],
  ['POST', /^\/aftersales\/(\d+)\/review$/, true, (u, b, m) => {
    const a = db.aftersales.find((x) => x.id === +m[1]);
    const o = a && db.orders.find((x) => x.id === a.order_id);
    if (!a || o.publisher !== u.id) return fail('售后单不存在');
    if (a.status !== 'pending') return fail('该售后已审核');
    a.note = String(b.note || '');
    if (!b.pass) { a.status = 'rejected'; return ok('已驳回该售后', null); }
    a.status = 'approved';
    const claimer = userOf(a.user_id);
    claimer.balance = r2(claimer.balance + a.amount);
    ledger(claimer, 'refund', a.amount, '售后退款 ' + o.order_no);
    o.status = 'claimed';
    return ok(`已通过，退回师傅 ${a.amount} 积分`, null);
  }],
  ['POST', /^\/publish$/, true, (u, b) => {
    const f = ['contact', 'phone', 'address', 'need'].map((k) => String(b[k] || '').trim());
    if (f.some((v) => !v)) return fail('请把信息填写完整');
    const id = nextId(db.orders);
    db.orders.push({ id, order_no: 'PM' + Date.now().toString().slice(-8) + id, title: '局改需求 · ' + f[3].slice(0, 10),
      ord_type: 'measure', amount: db.publish_amount, status: 'open', desc: f[3], contact: f[0], phone: f[1], address: f[2],
      address_short: f[2].slice(0, 8), measure_at: '', publisher: u.id, created_at: now() });
    return ok('需求已发布，师傅抢单后会联系业主', null);
  }],
  ['GET', /^\/ledger$/, true, (u) => ok('', { balance: u.balance, rows: db.ledger.filter((l) => l.user_id === u.id).reverse() })],
  ['GET', /^\/myreqs$/, true, (u) => ok('', db.reqs.filter((r) => r.user_id === u.id).reverse())],
  ['POST', /^\/rechargeReq$/, true, (u, b) => {
    const [req, err] = newReq(u, 'ali', b.amount);
    if (err) return err;
    if (db.paycfg.mode === 'api') return ok('已创建支付宝订单', { pay_url: `https://www.pm-orders.example/pay/ali?out=${req.out_trade_no}` });
    return ok(`充值申请已提交（订单 ${req.out_trade_no}），付款后凭支付宝订单号核销，或等待管理员对账`, {});
  }],
  ['POST', /^\/wxAppOrder$/, true, (u, b) => {
    if (db.paycfg.wx_on !== 1) return fail('微信支付未开通');
    const [req, err] = newReq(u, 'wx_app', b.amount);
    if (err) return err;
    const pay = { appid: db.paycfg.wx_op, partnerid: 'stub', prepayid: 'wx' + req.out_trade_no, package: 'Sign=WXPay',
      noncestr: crypto.randomBytes(8).toString('hex'), timestamp: String(Math.floor(Date.now() / 1000)) };
    pay.sign = crypto.createHash('md5').update(JSON.stringify(pay)).digest('hex').toUpperCase();
    return ok('', { out_trade_no: req.out_trade_no, total: req.amount, pay });
  }],
  ['POST', /^\/wxJumpOrder$/, true, (u, b) => {
    if (db.paycfg.wx_jump !== 1) return fail('小程序收银台未开通');
    const [req, err] = newReq(u, 'wx_jump', b.amount);
    if (err) return err;
    return ok('', { out_trade_no: req.out_trade_no, total: req.amount, scheme: `weixin://dl/business/?t=${req.out_trade_no}`,
      link: `https://www.pm-orders.example/pay/wx?out=${req.out_trade_no}` });
  }],
  ['POST', /^\/wxOrder$/, true, (u, b) => {
    if (db.paycfg.wx_on !== 1) return fail('微信支付未开通');
    const [req, err] = newReq(u, 'wx_native', b.amount);
    if (err) return err;
    return ok('', { out_trade_no: req.out_trade_no, total: req.amount, code_url: `weixin://wxpay/bizpayurl?pr=${req.out_trade_no}` });
  }],
  ['GET', /^\/wxstatus$/, true, (u, b, m, q) => {
    const r = db.reqs.find((x) => x.out_trade_no === q.get('out') && x.user_id === u.id);
    return r ? ok('', { status: r.status, amount: r.principal }) : fail('订单不存在');
  }],
  ['POST', /^\/verifyPay$/, true, (u, b) => fail(`未查到支付宝订单号 ${b.no || ''} 的付款记录，请核对后重试`)],
];

// Test-only controls.
const controls = {
  '/__stub/reset': () => reset(),
  '/__stub/db': (b) => Object.assign(db, b),
  '/__stub/file': (b) => { files[b.path] = b.body; },
  '/__stub/pay': (b) => {
    const r = db.reqs.find((x) => x.out_trade_no === b.out);
    if (!r || r.status !== 'pending') return;
    r.status = 'paid';
    const u = userOf(r.user_id);
    u.balance = r2(u.balance + r.principal);
    ledger(u, 'recharge', r.principal, '充值入账 ' + r.out_trade_no);
  },
};

function api(req, body, url) {
  const p = url.pathname.slice('/api/pma'.length);
  const route = routes.find(([m, re]) => m === req.method && re.test(p));
  if (!route) return [404, fail('接口不存在')];
  let u = null;
  if (route[2]) {
    const t = (req.headers.authorization || '').replace(/^Bearer /, '');
    u = userOf(db.tokens[t]);
    if (!u) return [401, { code: 401, msg: '登录已过期，请重新登录' }];
  }
  return [200, route[3](u, body, p.match(route[1]), url.searchParams)];
}

const types = { '.html': 'text/html; charset=utf-8', '.json': 'application/json; charset=utf-8' };
const server = https.createServer({ key: fs.readFileSync(path.join(out, 'key.pem')), cert: fs.readFileSync(path.join(out, 'cert.pem')) }, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'https://' + req.headers.host);
    let body = {};
    try { body = JSON.parse(Buffer.concat(chunks).toString('utf8') || '{}'); } catch (_) {}
    const send = (status, type, text) => { res.writeHead(status, { 'content-type': type }); res.end(text); };
    if (controls[url.pathname]) { controls[url.pathname](body); return send(200, types['.json'], '{"code":0}'); }
    if (url.hostname === 'www.pm-orders.example' && url.pathname.startsWith('/api/pma/')) {
      const [status, answer] = api(req, body, url);
      return send(status, types['.json'], JSON.stringify(answer));
    }
    const file = path.join(site, path.normalize(url.pathname));
    if (url.pathname in files) {
      if (files[url.pathname] === null) return res.destroy(); // a test took this file's host down
      return send(200, types[path.extname(file)] || 'application/octet-stream', files[url.pathname]);
    }
    if (!file.startsWith(site + path.sep) || !fs.existsSync(file)) return send(404, 'text/plain', 'not found');
    send(200, types[path.extname(file)] || 'application/octet-stream', fs.readFileSync(file));
  });
});
server.listen(443, '127.0.0.1', () => console.log('listening'));
// Stops with the process that started it.
setInterval(() => { try { process.kill(+parent, 0); } catch (_) { process.exit(0); } }, 1000);
