#!/usr/bin/env python3
"""Android steps of the Maven build (no Android SDK here).

main: unpack the runtime AARs' classes into target/classes, copy their res/ down-levelled for
      Debian's aapt (API 29), run aapt once for the app's R and Robolectric's resources file,
      write one small R class per AAR package and Robolectric's test_config.properties, and turn
      the .aidl files under src/main/aidl into Java with Debian's aidl.
test: unpack the test-only AARs' classes into target/test-classes.
usage: android_build.py main|test  (run from the project's root)"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PKG = 'com.pelsavio.directpass'


def aars(name):
    p = os.path.join(T, name)
    if not os.path.exists(p):
        return []
    return [a for a in open(p).read().strip().split(os.pathsep) if a.endswith('.aar')]


def unpack(aar_list, dest, skip=()):
    services = {}
    for aar in aar_list:
        if os.path.basename(aar) in skip:
            continue
        with zipfile.ZipFile(aar) as z:
            jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
            for j in jars:
                tmp = os.path.join(T, 'aar-tmp.jar')
                with open(tmp, 'wb') as f:
                    f.write(z.read(j))
                with zipfile.ZipFile(tmp) as jz:
                    for n in jz.namelist():
                        if n.endswith('/'):
                            continue
                        if n.startswith('META-INF/'):
                            if n.startswith('META-INF/services/'):
                                services.setdefault(n, []).append(jz.read(n))
                                continue
                            if not n.endswith('.kotlin_module'):
                                continue
                        out = os.path.join(dest, n)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, 'wb') as f:
                            f.write(jz.read(n))
                os.remove(tmp)
    for n, parts in services.items():
        out = os.path.join(dest, n)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, 'wb') as f:
            f.write(b'\n'.join(p.rstrip(b'\n') for p in parts) + b'\n')


def too_new(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 30 for q in folder.split('-')[1:])


def downlevel(src, dst, macros):
    for folder in os.listdir(src):
        if too_new(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            if not name.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            x = open(s, encoding='utf-8').read()
            x = re.sub(r'<macro name="[^"]*">[^<]*</macro>', '', x)
            x = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), x)
            x = re.sub(r'<attr name="android:lStar"\s*/>',
                       '<attr name="android_lStar" format="reference|string|integer|float|boolean|color|dimension|fraction"/>', x)
            x = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)
            x = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', x)
            x = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', x)
            x = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', x)
            if folder.startswith('layout'):
                x = x.replace('"@id/', '"@+id/')
            open(d, 'w', encoding='utf-8').write(x)


def read_symbols(path):
    sym = {}
    for line in open(path):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)', line.strip())
        if m:
            sym[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return sym


def main():
    runtime = aars('aar-runtime.txt')
    stamp = os.path.join(T, 'aar-unpacked.stamp')
    if not os.path.exists(stamp):
        unpack(runtime, os.path.join(T, 'classes'))
        open(stamp, 'w').close()

    res_root = os.path.join(T, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    libs = []
    macros = {}
    for aar in runtime:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith('res/values') and n.endswith('.xml'):
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode('utf-8')):
                        macros[m.group(1)] = m.group(2).strip()
    for i, aar in enumerate(runtime):
        base = os.path.join(res_root, '%03d' % i)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)
            rtxt = z.read('R.txt').decode('utf-8') if 'R.txt' in names else ''
            has_res = any(n.startswith('res/') and not n.endswith('/') for n in names)
            if has_res:
                for n in names:
                    if n.startswith('res/') and not n.endswith('/'):
                        out = os.path.join(base, 'raw', n)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, 'wb') as f:
                            f.write(z.read(n))
                downlevel(os.path.join(base, 'raw', 'res'), os.path.join(base, 'res'), macros)
            for n in names:
                if n.startswith('assets/') and not n.endswith('/'):
                    out = os.path.join(T, 'assets', n[len('assets/'):])
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'wb') as f:
                        f.write(z.read(n))
        libs.append((pkg, rtxt, os.path.join(base, 'res') if has_res else None))

    assets = os.path.join(T, 'assets')
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        shutil.copytree(os.path.join(ROOT, 'src/main/assets'), assets, dirs_exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    rdir = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    symdir = os.path.join(T, 'aapt-symbols')
    os.makedirs(symdir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-J', rdir,
           '-F', os.path.join(T, 'resources.ap_'), '--custom-package', APP_PKG,
           '-S', 'src/main/res']
    for _, _, res in libs:
        if res:
            cmd += ['-S', res]
    cmd += ['-A', assets, '--output-text-symbols', symdir]
    subprocess.run(cmd, check=True)

    sym = read_symbols(os.path.join(symdir, 'R.txt'))
    libr = os.path.join(T, 'generated-sources', 'libr')
    shutil.rmtree(libr, ignore_errors=True)
    by_pkg = {}
    for pkg, rtxt, _ in libs:
        if pkg == APP_PKG:
            continue
        entries = by_pkg.setdefault(pkg, set())
        for line in rtxt.splitlines():
            m = re.match(r'(int\[\]|int) (\w+) (\w+) ', line)
            if m and (m.group(2), m.group(3)) in sym:
                entries.add((m.group(2), m.group(3)))
    for pkg, entries in by_pkg.items():
        types = {}
        for t, n in sorted(entries):
            types.setdefault(t, []).append(n)
        d = os.path.join(libr, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % pkg)
            for t, names in types.items():
                f.write('  public static final class %s {\n' % t)
                for n in names:
                    kind, value = sym[(t, n)]
                    f.write('    public static %s %s = %s;\n' % (kind, n, value))
                f.write('  }\n')
            f.write('}\n')

    aidl_src = os.path.join(ROOT, 'src/main/aidl')
    aidl_out = os.path.join(T, 'generated-sources', 'aidl')
    shutil.rmtree(aidl_out, ignore_errors=True)
    os.makedirs(aidl_out)
    aidl_files = [os.path.join(d, n) for d, _, ns in os.walk(aidl_src) for n in ns if n.endswith('.aidl')]
    if aidl_files:
        subprocess.run(['aidl', '--lang=java', '-I' + aidl_src, '-o' + aidl_out] + sorted(aidl_files), check=True)

    cfg = os.path.join(T, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PKG)


def test():
    runtime = set(os.path.basename(a) for a in aars('aar-runtime.txt'))
    stamp = os.path.join(T, 'aar-test-unpacked.stamp')
    if not os.path.exists(stamp):
        unpack(aars('aar-test.txt'), os.path.join(T, 'test-classes'), skip=runtime)
        open(stamp, 'w').close()


if __name__ == '__main__':
    main() if sys.argv[1] == 'main' else test()
